/*
 * Registers an account with an HTTP POST whose body native code builds from nick, password and
 * email, and reports the outcome to SanguoActivity's handler. startRequest hands this object to an
 * HTTPThread. doStart sends the request and stores the reply in mResponse, and doParse, which has
 * to follow it, maps the status code to a success or error message. On success the message object
 * is the raw HttpResponse with its body unread.
 */
package com.sq.sanguo;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.NetUtils.HTTPInterface;
import com.NetUtils.HTTPThread;
import com.NetUtils.HttpClientFactory;
import com.sq.jni.jni;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentProducer;
import org.apache.http.entity.EntityTemplate;

public class GFanRegisterRequest implements HTTPInterface{
	private static final String URL = "http://api.gfan.com/uc1/common/register";
	private static final String UserAgent = "channelID=YOUR_CHANNEL_ID";
	
	/**
	 * Statuses 213 to 217 each name one field problem; any other non-200 status is reported as
	 * unknown.
	 */
	private static final int nStatesSucces = 200;
	private static final int nStatesNameError = 213;
	private static final int nStatesNameExist = 214;
	private static final int nStatesEmailError = 215;
	private static final int nStatesEmailExist = 216;
	private static final int nStatesPassError = 217;
	
	private HttpResponse  mResponse;
	private Activity  mActivity;
	private String Out;
	private String Email;
	private String Nick;
	private String Pass;

	public GFanRegisterRequest(Activity mActivity, String email, String nick, String pass){
		this.mActivity = mActivity;
		Email = email;
		Nick = nick;
		Pass = pass;
	}
	
	/**
	 * Creates a new HTTPThread on every call, built with the given handler.
	 */
	public void startRequest(Handler mHandler) {
		HTTPThread thread = new HTTPThread(mHandler);
		thread.doStart(this);
	}
	@Override
	public void doStart(Handler handler) {
		HttpClient httpClient = HttpClientFactory.createHttpClient(mActivity);
		
		Map<String, String> header = new HashMap<String, String>();
		header.put("User-Agent", UserAgent);
		header.put("Connection","Keep-Alive");
		header.put("Content-Type","text/html,*/*");
		
		HttpPost httpPost = HttpClientFactory.createHttpPost(URL,header);

		// The argument order is nick, password, email, unlike the constructor's email, nick,
		// password.
		Out = jni.gfanRegisterAccount(Nick, Pass, Email);
		if (Out == null) {
			Log.e("Register", "nullxxxxxxxxxxxxx");
			return; // no body to post: doParse reports no answer
		} else {
			// the request body carries the credentials, so only its presence is logged
			Log.e("Register", "request body ready");
		}
		
		ContentProducer cp = new ContentProducer() {
			public void writeTo(OutputStream outstream) {
				try {
					Writer writer = new OutputStreamWriter(outstream, "UTF-8");
					writer.write(Out);
					writer.flush();
					writer.close();
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		};
		HttpEntity entity = new EntityTemplate(cp);

		httpPost.setEntity(entity);
		
        try {
			// On a protocol or IO error, mResponse keeps its earlier value, so doParse sees null
			// unless an earlier call succeeded.
			mResponse = httpClient.execute(httpPost);
        } catch (ClientProtocolException e1) {
			e1.printStackTrace();
        } catch (IOException e1) {
			e1.printStackTrace();
		}
	}

	@Override
	public void doParse(Handler handler) {
		if (null == mResponse) {
			ParseError(-1, handler);
		} else {
			int states = mResponse.getStatusLine().getStatusCode();
			if (states != nStatesSucces) {
				ParseError(states, handler);
			}
			else {
				// The response itself is passed and its entity is not consumed here, so the
				// receiver has to read it.
				Message message = handler.obtainMessage(SanguoActivity.HANDLER_REGISTER_SUCCESS, mResponse);
				handler.sendMessage(message);
			}
		 }
	}

	@Override
	public void doStop(Handler handler) {
		
	}

	/**
	 * For example, 214 gives the name-taken tip, and -1 from a missing response gives the
	 * unknown-error tip.
	 */
	protected void ParseError(int states, Handler handler) {
		String ErrorTip;
		if (states == nStatesNameError) {
			ErrorTip = mActivity.getString(R.string.GFan_register_name_error); 
		} else if (states == nStatesNameExist) {
			ErrorTip = mActivity.getString(R.string.GFan_register_name_exist); 
		} else if (states == nStatesEmailError) {
			ErrorTip = mActivity.getString(R.string.GFan_register_email_error); 
		} else if (states == nStatesEmailExist) {
			ErrorTip = mActivity.getString(R.string.GFan_register_email_exist); 
		}else if (states == nStatesPassError) {
			ErrorTip = mActivity.getString(R.string.GFan_register_pass_error); 
		} else {
			ErrorTip = mActivity.getString(R.string.GFan_register_unknown_error); 
		}
		Message message = handler.obtainMessage(SanguoActivity.HANDLER_REGISTER_ERROR, ErrorTip);
		handler.sendMessage(message);
		
	}


}
