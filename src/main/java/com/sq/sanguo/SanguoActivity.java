/*
 * Sets up the game screen and the state that the engine's calls rely on. onCreate stores the
 * activity, its GLSurface and an HTTPThread in statics. It fills PlatformCenter's fields and hands
 * the engine its run path. Account requests run on HTTPThread's worker, and their results come
 * back through a main-looper handler that calls the GLSurface. The static entry points use the
 * statics onCreate set, so they work only after an activity has been created. Dialogs are built on
 * the UI thread through ask.
 */
package com.sq.sanguo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import com.NetUtils.HTTPThread;
import com.sq.jni.PlatformCenter;
import com.sq.jni.jni;
import com.sq.render.GLSurface;

import sq.config.sanguoConfig;

/**
 * The game screen: the engine draws on its GLSurface. PlatformCenter calls the statics below from
 * the engine's thread.
 */
public class SanguoActivity extends Activity {
	// what GFanRegisterRequest and GFanLoginRequest send
	static final int HANDLER_REGISTER_SUCCESS = 2;
	static final int HANDLER_REGISTER_ERROR = 3;
	static final int HANDLER_LOGIN_SUCCESS = 4;
	static final int HANDLER_LOGIN_ERROR = 5;

	/**
	 * These hold the most recently created activity; they stay null until onCreate runs.
	 */
	private static SanguoActivity mSelf;
	private static GLSurface mGLSurface;
	private static HTTPThread mThread;
	/**
	 * The login success message carries only msg.obj, so the name and pass sent with the login are
	 * kept here to pass along with it. A second login started before the first answers overwrites
	 * them.
	 */
	private static String mLoginName;
	private static String mLoginPass;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		mSelf = this;
		mGLSurface = (GLSurface) findViewById(R.id.glSurface);
		mGLSurface.setActivity(this);
		// The handler runs on the main looper, so results sent from the request thread reach the
		// GLSurface on the UI thread. Any other what value is ignored.
		mThread = new HTTPThread(new Handler(getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case HANDLER_REGISTER_SUCCESS:
					mGLSurface.gfanRegisterBack();
					break;
				case HANDLER_REGISTER_ERROR:
					mGLSurface.gfanRegisterError((String) msg.obj);
					break;
				case HANDLER_LOGIN_SUCCESS:
					// AccountRequestTest shows this value reaching the engine as
					// nativeGfanLogin(uid,name).
					mGLSurface.gfanLogin((String) msg.obj, mLoginName, mLoginPass);
					break;
				case HANDLER_LOGIN_ERROR:
					mGLSurface.gfanLoginError((String) msg.obj);
					break;
				}
			}
		});

		PlatformCenter.mActivity = this;
		PlatformCenter.Channel = sanguoConfig.getChannel(this);
		try {
			// If the package cannot be found, strVersion keeps whatever value it had before.
			PlatformCenter.strVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		sanguoConfig.setProxy(this);
		// The path ends with a slash: with the card at /sdcard it is /sdcard/ followed by
		// SDCardName and another slash.
		jni.nativeSetRunPath(Environment.getExternalStorageDirectory().getPath() + "/"
				+ sanguoConfig.SDCardName + "/");
	}

	@Override
	protected void onPause() {
		super.onPause();
		mGLSurface.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mGLSurface.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		jni.nativeOnDestroy();
	}

	public static void startGfanLogin(String name, String pass) {
		mLoginName = name;
		mLoginPass = pass;
		mGLSurface.gfanStartLogin(mThread, name, pass);
	}

	public static void startGfanRegister(String name, String pass, String email) {
		// The email moves from last to first place here, which is the order gfanStartRegister
		// takes.
		mGLSurface.gfanStartRegister(mThread, email, name, pass);
	}

	/** The exit prompt; an empty title or text stands for the usual one. OK ends the game. */
	public static void showMessageBox(final String title, final String text) {
		final SanguoActivity activity = mSelf;
		// title and text must not be null; only a length of 0 picks the default resource.
		ask(title.length() > 0 ? title : activity.getString(R.string.Exit_tip_title),
				text.length() > 0 ? text : activity.getString(R.string.Exit_tip_msg), R.string.ok,
				new Runnable() {
					@Override
					public void run() {
						// The engine is told about the exit before the activity finishes.
						jni.nativeOnExit();
						activity.finish();
					}
				});
	}

	/** Asks before the upgrade of url starts. */
	public static void showUpgradeTip(final String url) {
		final SanguoActivity activity = mSelf;
		// The upgrade prompt reuses the exit title, and its ok button opens UpgradeActivity with
		// the url under the key url.
		ask(activity.getString(R.string.Exit_tip_title), activity.getString(R.string.upgrade_tip),
				R.string.upgrade_begin, new Runnable() {
					@Override
					public void run() {
						Intent intent = new Intent(activity, UpgradeActivity.class);
						intent.putExtra("url", url);
						activity.startActivity(intent);
					}
				});
	}

	/** On the UI thread, a dialog that runs onOk on its ok button and just closes on cancel. */
	private static void ask(final String title, final String message, final int ok, final Runnable onOk) {
		final SanguoActivity activity = mSelf;
		// Callers come from the engine's thread, so the dialog is built inside runOnUiThread.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				builder.setTitle(title);
				builder.setMessage(message);
				builder.setPositiveButton(ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						onOk.run();
					}
				});
				// A null listener means cancel only closes the dialog and runs nothing.
				builder.setNegativeButton(R.string.cancel, null);
				builder.create().show();
			}
		});
	}
}
