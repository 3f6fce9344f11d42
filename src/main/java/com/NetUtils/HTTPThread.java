package com.NetUtils;

import android.os.Handler;

/**
 * Runs each request off the caller's thread: its doStart, then its doParse, with this handler.
 */
public class HTTPThread {
	private Handler mHandler;

	public HTTPThread(Handler handler) {
		mHandler = handler;
	}

	public void doStart(final HTTPInterface request) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				request.doStart(mHandler);
				request.doParse(mHandler);
			}
		}).start();
	}
}
