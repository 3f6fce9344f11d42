/*
 * Static bridge that turns calls carrying raw byte arrays into Android actions. Most methods
 * decode their arguments as UTF-8, then either start an activity from the shared mActivity or
 * forward the strings to static methods of SanguoActivity and ExchangeActivity. mActivity must be
 * assigned before any method that builds an Intent, reads a resource or starts a payment, since
 * each of these dereferences it. startGfanPayMsg is the one method here that calls the payment SDK
 * itself, and it reports success with a toast.
 */
package com.sq.jni;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import com.galnovio.sdk.pay.GfanPay;
import com.galnovio.sdk.pay.GfanPayCallback;
import com.galnovio.sdk.pay.model.Order;
import com.galnovio.sdk.uc.User;
import com.sq.sanguo.ExchangeActivity;
import com.sq.sanguo.FAQActivity;
import com.sq.sanguo.NoticeActivity;
import com.sq.sanguo.R;
import com.sq.sanguo.SanguoActivity;
import com.sq.sanguo.SmspayActivity;
import com.sq.sanguo.updateActivity;

import java.io.UnsupportedEncodingException;

public class PlatformCenter {
	/**
	 * Shared by every method that opens a screen or reads a resource, so it must be assigned
	 * before the first such call.
	 */
	public static Activity mActivity = null;
	public static int exit() {
		SanguoActivity.showMessageBox("", "");
		return 1;
	}
	
	public static boolean turnToPayActivity(byte[] szUrl) {
		Intent intent = new Intent(mActivity, SmspayActivity.class);
		mActivity.startActivity(intent);
		return true;
	}
	
	public static void turnToWebActivity(byte[] szUrl) {
		String strUrl;
		try {
			// The String constructor throws NullPointerException for a null array; only
			// turnToUpdataActivity substitutes a default for null.
			strUrl = new String(szUrl, "UTF-8"); 
			Intent intent = new Intent(mActivity, NoticeActivity.class);
			intent.putExtra("url", strUrl);
			mActivity.startActivity(intent);
		} catch (UnsupportedEncodingException e) {
			
		}
		
	}
	
	// A direct .apk link shows the upgrade tip, anything else opens the update page.
	public static boolean turnToUpdataActivity(byte[] szUrl) {
		String strUrl;
		// A null argument falls back to the fixed download page instead of failing in the String
		// constructor.
		if(szUrl==null) {
			strUrl = "http://download.example/site/index.php?mod=content&act=Download&tar=didDown";
		}else {
			try {
				// UTF-8 support is required on every Java platform, so this false return is not
				// expected in practice.
				strUrl = new String(szUrl, "UTF-8"); 
			} catch (UnsupportedEncodingException e) {
				return false;
			}
		}
		
		// Trimming first keeps trailing spaces or newlines from hiding an .apk suffix.
		strUrl = strUrl.trim();
		
		if(strUrl.endsWith(".apk") && strUrl.lastIndexOf('/') > 0) {
			SanguoActivity.showUpgradeTip(strUrl);
		}else {
			Intent intent = new Intent(mActivity, updateActivity.class);
			intent.putExtra("url", strUrl);
			mActivity.startActivity(intent);
		}
		return true;
	}
	
	public static boolean turnToFAQActivity(byte[] szUrl) {
		String strUrl;
		try {
			strUrl = new String(szUrl, "UTF-8"); 
		} catch (UnsupportedEncodingException e) {
			return false;
		}
		Intent intent = new Intent(mActivity, FAQActivity.class);
		mActivity.startActivity(intent);
		return true;
	}
	
	public static boolean gfanOrderBack(int nState,byte[] szOrder) {
		String strOrder;
		try {
			strOrder = new String(szOrder, "UTF-8"); 
		} catch (UnsupportedEncodingException e) {
			return false;
		}
		// Forwards the decoded order string with its state; gfanPayBack and sendGfanPayCallBack
		// use the same ExchangeActivity entry.
		ExchangeActivity.sendGfanCodeBack(nState,strOrder);
		return true;
	}
	
	public static boolean gfanPayBack(int nState) {
		// Reports only the state; the string argument is null on this path.
		ExchangeActivity.sendGfanCodeBack(nState, null);
		return true;
	}
	
	public static boolean startGfanRegister(byte[] name, byte[] pass, byte[] email) {
		String strName;
		String strPass;
		String strEmail;
		try {
			// All three arrays are decoded before anything is forwarded, so a failure on any one
			// leaves SanguoActivity uncalled.
			strName = new String(name, "UTF-8");
			strPass = new String(pass, "UTF-8");
			strEmail = new String(email, "UTF-8");
		}catch (UnsupportedEncodingException e) {
			return false;
		}
		SanguoActivity.startGfanRegister(strName, strPass, strEmail);
		return true;
	}
	
	public static boolean startGfanLogin(byte[] name, byte[] pass) {
		String strName;
		String strPass;
		try {
			strName = new String(name, "UTF-8");
			strPass = new String(pass, "UTF-8");
		}catch (UnsupportedEncodingException e) {
			return false;
		}
		SanguoActivity.startGfanLogin(strName, strPass);
		return true;
	}
	
	public static boolean sendGfanPayCallBack(int nState, byte[] szDscp) {
		String strDscp;
		try {
			strDscp = new String(szDscp, "UTF-8"); 
		} catch (UnsupportedEncodingException e) {
			return false;
		}
		ExchangeActivity.sendGfanCodeBack(nState, strDscp);
		return true;
	}
	
	public static String Channel;
	public static String m_strUin;
	public static String strVersion;
	
	public static boolean startGfanPayMsg(int nCoin, byte[] szOrder) {
		
		String strOrder;
		try {
			strOrder = new String(szOrder, "UTF-8"); 
		} catch (UnsupportedEncodingException e) {
			return false;
		}
		// The description is the coin count followed by a localized suffix, e.g. nCoin 100 gives
		// "100" plus the GFan_exchange_YYBi_desp text.
		String s = nCoin + mActivity.getString(R.string.GFan_exchange_YYBi_desp);
		// Order takes the localized item name, that description, nCoin as the amount and the
		// decoded order string.
		Order o = new Order(mActivity.getString(R.string.GFan_exchange_YYBi_name), s, nCoin, strOrder);
		GfanPay.getInstance(mActivity.getApplicationContext()).pay(o, new GfanPayCallback() {
			// Only shows a toast on success; nothing is forwarded to ExchangeActivity or native
			// code here.
			@Override
			public void onSuccess(User u, Order o) {
				Toast.makeText(mActivity, mActivity.getString(R.string.paysuccess),
						Toast.LENGTH_SHORT).show();
			}
			
			@Override
			public void onError(User u) {};
		});
		// Returns true no matter how the payment ends, since the outcome arrives only through the
		// callback.
		return true;
	}
}
