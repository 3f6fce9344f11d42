/*
 * Loads two native libraries when the class is loaded, initialises the payment SDK and opens the
 * platform login screen. On success, the user id is stored as a string in PlatformCenter.m_strUin
 * and SanguoActivity is started full screen in landscape. On a login error, the activity finishes.
 * onResume flips m_bGameExit: the first resume only sets it, and the next resume (returning from
 * the game) clears it and finishes this activity.
 */
package com.sq.sanguo;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.galnovio.sdk.pay.GfanPay;
import com.galnovio.sdk.uc.GfanUCCallback;
import com.galnovio.sdk.uc.GfanUCenter;
import com.galnovio.sdk.uc.User;
import com.sq.Util.Util;
import com.sq.jni.PlatformCenter;

public class gfanLoginActivity extends Activity {

	private boolean m_bGameExit = false;
	
	static {
		System.loadLibrary("cocosdenshion");
		System.loadLibrary("cocos2d");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.e("Login", "onCreate");
		super.onCreate(savedInstanceState);
		GfanPay.getInstance(getApplicationContext()).init();
		GfanUCenter.login(this, new GfanUCCallback() {

			private static final long serialVersionUID = 8082863654145655537L;

			public void onSuccess(User gFanUser, int loginType) {
				long uID = gFanUser.getUid();
				TurnToSanguoActivity(uID);
			}

			@Override
			public void onError(int errorCode) {
				finish();
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if( !m_bGameExit )
			m_bGameExit = true;
		else
		{
			m_bGameExit = false;
			finish();
		}
	}

	protected void TurnToSanguoActivity(long nUid) {
		PlatformCenter.m_strUin = ""+nUid;
		Util.startActivity(this, SanguoActivity.class, "FullScreen", "LANDSCAPE");
	}
	
	public final int LOGIN_REQUEST_CODE = 10000;
	
}
