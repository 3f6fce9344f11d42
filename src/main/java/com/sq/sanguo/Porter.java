/*
 * Downloads one LoadInfo, whose file must already be open, on a thread of its own. run calls load,
 * which opens the connection and checks the reply, and then write, which copies the body into the
 * file. run then closes the file and makes exactly one final listener call. end() only raises a
 * flag that write checks before each read. mExit is true before start and turns true again just
 * before that final call.
 */
package com.sq.sanguo;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one LoadInfo on a thread of its own, asking only for the bytes from its startPos on,
 * and tells a LoadListener how it goes.
 */
public class Porter implements Runnable {
	/**
	 * STOPPED and DONE are only used inside this class; the other codes are the ones
	 * LoadListener.error receives.
	 */
	private static final int STOPPED = -1;
	private static final int DONE = 0;
	static final int NET_ERROR = 1;
	static final int NOT_FOUND = 2;
	static final int FILE_ERROR = 3;
	static final int STORAGE_ERROR = 4;
	static final int BROKEN = 5;

	private LoadInfo mInfo;
	private LoadListener mListener;
	private volatile boolean mEnd = false;
	private volatile boolean mExit = true;

	public void start(LoadInfo info, LoadListener listener) {
		mInfo = info;
		mListener = listener;
		mEnd = false;
		mExit = false;
		new Thread(this).start();
	}

	/** Stops the download; the listener's exit() follows once it has stopped. */
	public void end() {
		mEnd = true;
	}

	public boolean isExit() {
		return mExit;
	}

	@Override
	public void run() {
		int result = load();
		try {
			mInfo.file.close();
		} catch (IOException e) {
			// A failed close turns only a success into STORAGE_ERROR; a download that has already
			// failed keeps its own code.
			if (result == DONE) result = STORAGE_ERROR;
		}
		// This is set before the callback, so a listener that checks isExit from inside its
		// callback sees true.
		mExit = true;
		if (result == STOPPED) {
			mListener.exit();
		} else if (result == DONE) {
			mListener.done();
		} else {
			mListener.error(result);
		}
	}

	private int load() {
		HttpURLConnection conn;
		InputStream in;
		long size;
		try {
			conn = (HttpURLConnection) new URL(mInfo.url).openConnection();
			conn.setConnectTimeout(20000);
			conn.setReadTimeout(20000);
			// A whole file (start 0, end -1) sends no Range. Start 1000 with end -1 sends
			// bytes=1000-, and start 0 with end 499 sends bytes=0-499.
			boolean part = mInfo.startPos > 0 || mInfo.endPos >= 0;
			if (part) {
				conn.setRequestProperty("Range", "bytes=" + mInfo.startPos + "-"
						+ (mInfo.endPos >= 0 ? String.valueOf(mInfo.endPos) : ""));
			}
			int code = conn.getResponseCode();
			if (code == HttpURLConnection.HTTP_NOT_FOUND) return NOT_FOUND;
			// A ranged request must get 206 and a plain one 200, so a server that ignores Range
			// and answers 200 gives FILE_ERROR.
			if (code != (part ? HttpURLConnection.HTTP_PARTIAL : HttpURLConnection.HTTP_OK)) return FILE_ERROR;
			int length = conn.getContentLength();
			// The content length covers only the requested part, so startPos 1000 with 4000 bytes
			// gives a total of 5000. With no length, size is -1.
			size = length < 0 ? -1 : mInfo.startPos + length;
			in = conn.getInputStream();
		} catch (IOException e) {
			return NET_ERROR;
		}
		// start() is called only once the reply has passed its checks, so the early error results
		// come without it.
		mListener.start();
		try {
			return write(in, size);
		} finally {
			try {
				in.close();
			} catch (IOException e) {
			}
			conn.disconnect();
		}
	}

	/** Writes the stream into the file from startPos on until it ends or end() is called. */
	private int write(InputStream in, long size) {
		long pos = mInfo.startPos;
		byte[] buffer = new byte[8192];
		try {
			mInfo.file.seek(pos);
		} catch (IOException e) {
			return STORAGE_ERROR;
		}
		while (!mEnd) {
			int n;
			try {
				n = in.read(buffer);
			} catch (IOException e) {
				return BROKEN;
			}
			if (n < 0) {
				// With a known size, a stream that ends short is BROKEN: for a size of 5000,
				// ending at 4800 gives BROKEN, and ending at 5000 gives DONE.
				return (size >= 0 && pos < size) ? BROKEN : DONE;
			}
			try {
				mInfo.file.write(buffer, 0, n);
			} catch (IOException e) {
				return STORAGE_ERROR;
			}
			pos += n;
			mListener.loading(pos, size);
		}
		return STOPPED;
	}
}
