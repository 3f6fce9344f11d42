package com.NetUtils;

import android.os.Handler;

/**
 * One request to a web API: doStart sends it, doParse reads the answer and reports to the handler.
 */
public interface HTTPInterface {
	public void doStart(Handler handler);
	public void doParse(Handler handler);
	public void doStop(Handler handler);
}
