/*
 * Logs an account in with an HTTP POST whose body is built by native code, and turns the reply
 * into a login message for SanguoActivity's handler. doStart builds and sends the request and
 * keeps the response in mResponse. doParse must run after it: it reads that response and posts
 * either the uid from the XML reply or a localized error tip. doStart never posts a message
 * itself, so a failed send shows up only when doParse finds mResponse null.
 */
package com.sq.sanguo;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.NetUtils.HTTPInterface;
import com.NetUtils.HttpClientFactory;
import com.sq.Util.XmlParserBaseUtil;
import com.sq.jni.jni;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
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
import org.apache.http.util.EntityUtils;
import org.w3c.dom.Element;

public class GFanLoginRequest implements HTTPInterface{
	private static final String URL = "http://api.gfan.com/uc1/common/login";
	private static final String UserAgent = "channelID=YOUR_CHANNEL_ID";
	
	/**
	 * Server status codes: 200 means success, and the others pick the error tip in ParseError.
	 */
	private static final int nStatesSucces = 200;
	private static final int nStatesNameError = 213;
	private static final int nStatesNameNotExist = 211;
	private static final int nStatesPassError = 212;
	
	private HttpResponse  mResponse;
	private Activity  mActivity;
	private String Out;
	private String Name;
	private String Pass;
	private String Uin;

	public GFanLoginRequest(Activity mActivity, String Name, String Pass){
		this.mActivity = mActivity;
		this.Name = Name;
		this.Pass = Pass;
	}
	/**
	 * A missing response and a read error both count as status -1, which ParseError turns into the
	 * unknown-error tip. If the body reads as null, no message is posted at all.
	 */
	public void doParse(Handler handler) {
		if (null == mResponse) {
			ParseError(-1, handler);
		} else {
			int nState = mResponse.getStatusLine().getStatusCode(); 
			if (nState != nStatesSucces) {
				ParseError(nState, handler);
			}
			else {
				try {
					byte[] bResultXml = EntityUtils.toByteArray(mResponse.getEntity());
					if (null != bResultXml) {
						String strXml = new String(bResultXml, "UTF-8");
						Parse(strXml, handler);
					}
				} catch (IOException e) {
					e.printStackTrace();
					ParseError(-1, handler);
				} 
			}
		 }
	}

	/**
	 * Takes the text of the root element's uid child and posts it with HANDLER_LOGIN_SUCCESS.
	 * Success rests on the HTTP status alone, whatever else the XML holds.
	 */
	public void Parse(String strXml, Handler handler) {
		InputStream mInputStream = new ByteArrayInputStream(strXml.getBytes());
		Element root = XmlParserBaseUtil.getRoot(mInputStream);
		root.getChildNodes(); //返回列表,含有<></>和值

		Uin = XmlParserBaseUtil.getSubElementValue(root, "uid");
		Message message = handler.obtainMessage(SanguoActivity.HANDLER_LOGIN_SUCCESS, Uin);
		handler.sendMessage(message);		
	}

	/**
	 * Maps a status to a string resource; for example, 212 gives the wrong-password tip. 211, 212
	 * and 213 have their own tips, and every other value, -1 included, gives the unknown-error
	 * tip.
	 */
	protected void ParseError(int states, Handler handler) {
		String ErrorTip;
		if (states == nStatesNameError) {
			ErrorTip = mActivity.getString(R.string.GFan_login_name_error); 
		}else if (states == nStatesNameNotExist) {
			ErrorTip = mActivity.getString(R.string.GFan_login_name_notexist); 
		}else if (states == nStatesPassError) {
			ErrorTip = mActivity.getString(R.string.GFan_login_pass_error); 
		}else {
			ErrorTip = mActivity.getString(R.string.GFan_login_unknown_error); 
		}
		Message message = handler.obtainMessage(SanguoActivity.HANDLER_LOGIN_ERROR, ErrorTip);
		handler.sendMessage(message);
		
	}
	
	public void doStart(Handler handler) {
		HttpClient httpClient = HttpClientFactory.createHttpClient(mActivity);
		
		Map<String, String> header = new HashMap<String, String>();
		header.put("User-Agent", UserAgent);
		header.put("Connection","Keep-Alive");
		header.put("Content-Type","text/html,*/*");
		
		HttpPost httpPost = HttpClientFactory.createHttpPost(URL,header);
		
		// Native code turns name and password into the whole request body; the headers above carry
		// no credentials.
		Out = jni.gfanLoginAccount(Name, Pass);
		if (Out == null) {
			Log.e("login", "nullxxxxxxxxxxxxx");
			return; // no body to post: doParse reports no answer
		} else {
			// the request body carries the credentials, so only its presence is logged
			Log.e("login", "request body ready");
		}
		
		// Writes Out only when the client sends the entity, encoded as UTF-8; write errors are
		// only printed.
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
			// On a protocol or IO error, mResponse keeps its earlier value, which is null unless
			// an earlier doStart on this object succeeded.
			mResponse = httpClient.execute(httpPost);
        } catch (ClientProtocolException e1) {
			e1.printStackTrace();
        } catch (IOException e1) {
			e1.printStackTrace();
		}
	}

	@Override
	public void doStop(Handler handler) {
		
	}


}
