/*
 * Startup screen that checks that external storage is mounted and has room, copies the game
 * resources there if they are missing, then opens the login activity in full-screen landscape. The
 * checks run in onCreate in a fixed order. An AsyncTask does the copy off the UI thread, and its
 * result in nRet decides between starting the game and showing a failure tip. hasSDCard and nRet
 * together decide whether key presses are swallowed.
 */
package com.sq.sanguo;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sq.Util.Util;
import com.sq.Util.XmlFile;

import sq.config.sanguoConfig;

public class ExtractActivity extends Activity {

	private static final boolean InternalSDCard = false;
	TextView TipText;
	ProgressBar WaitingBar;
	private SharedPreferences mPrefs;
	boolean hasSDCard = true;

	private int nRet = 0;
	/**
	 * This is 24 MiB, or 25,165,824 bytes; less free space stops startup with a low-storage tip.
	 */
	private long LOW_STORAGE_THRESHOLD = 1024 * 1024 * 24;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().setFlags(LayoutParams.FLAG_FULLSCREEN,
				LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.extract);

		TipText = (TextView) findViewById(R.id.Extract_tip);
		WaitingBar = (ProgressBar) findViewById(R.id.Extract_progressBar);

		boolean hasStorage = hasStorage();
		String sdcardPath = Environment.getExternalStorageDirectory().getPath();
		
		// Set before the checks, so the path is in place when hasResource or the copy task runs.
		XmlFile.setSDCardPath(sdcardPath + "/" + sanguoConfig.SDCardName + "/");
		if (hasStorage) {
			if (hasEnoughStorage()) {
				if (XmlFile.hasResource(getBaseContext())) {
					toGame();
				}
				else {
					new InitResource().execute();
				}
			} else {
				TipText.setText(R.string.Extract_low_storage);
				TipText.setVisibility(View.VISIBLE);
			}
		} else {
			// hasStorage has already put the unmounted or missing-card text into TipText; this
			// line only shows it.
			TipText.setVisibility(View.VISIBLE);
		}
	}

	/*****
	 * 启动相关的登陆或者主界面，
	 */
	protected void toGame() {
		TurnToSanguoActivity();
	}
	
	protected void TurnToSanguoActivity() {
		Util.startActivity(this, gfanLoginActivity.class, "FullScreen", "LANDSCAPE");
		finish();		
	}

	private class InitResource extends AsyncTask<Integer, Integer, Integer> {
		@Override
		protected void onPreExecute() {
			TipText.setVisibility(View.VISIBLE);
			WaitingBar.setVisibility(View.VISIBLE);
		}

		@Override
		protected Integer doInBackground(Integer... params) {
			// nRet keeps the copy result for onPostExecute and onKeyDown; the returned value is
			// not read.
			nRet = XmlFile.copyResourceFile(ExtractActivity.this);
			return 1;
		}

		@Override
		protected void onPostExecute(Integer result) {
			WaitingBar.setVisibility(View.GONE);
			// Zero means the copy succeeded; any other value leaves the activity on the failure
			// tip.
			if (nRet == 0) {
				toGame();
			} else {
				toExtractFailed();
			}
		}
	}

	void toExtractFailed() {
		TipText.setText(R.string.Extract_extract_fail);
	}
	
	private boolean hasStorage() {
		boolean hasStorage = false;
		String StorageState = Environment.getExternalStorageState();

		if (!StorageState.equals(Environment.MEDIA_MOUNTED)) {
			if (StorageState.equals(Environment.MEDIA_UNMOUNTED)) {
				TipText.setText(getString(R.string.Extract_sacard_unmounted));
			} else {
				TipText.setText(getString(R.string.Extract_no_sacard));				
			}
			hasSDCard = false;
		} else {
			hasStorage = true;			
		}

		return hasStorage;
	}
	private boolean hasEnoughStorage() {
		boolean hasEnoughStorage = false;
		StatFs stat = new StatFs(Environment.getExternalStorageDirectory().toString());
		// Cast to long before multiplying: 1,000,000 free blocks of 4096 bytes give 4,096,000,000,
		// more than an int can hold.
		long remaining = (long) stat.getAvailableBlocks() * stat.getBlockSize();
		if (remaining < LOW_STORAGE_THRESHOLD) {
			TipText.setText(getString(R.string.Extract_low_storage));
			TipText.setVisibility(View.VISIBLE);
			hasSDCard = false;
		} else {
			hasEnoughStorage = true;
		}

		return hasEnoughStorage;
	}
	
	/**
	 * Returns true, consuming the key, while storage is fine and no copy has failed, which
	 * includes the time the copy runs. After a missing card, low space or a failed copy, the key
	 * goes to default handling, so back can close the screen.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return ((hasSDCard && nRet == 0) || super.onKeyDown(keyCode, event));
    }
}
