package com.sq.sanguo;

/** What a Porter reports while it downloads; it calls these on its own thread. */
public interface LoadListener {
	public void start();
	/** pos bytes of size are in the file (size -1 when the server does not say). */
	public void loading(long pos, long size);
	public void done();
	/** 1 network, 2 not found, 3 bad file, 4 storage, 5 the stream broke off. */
	public void error(int code);
	/** The download has stopped after Porter.end(). */
	public void exit();
}
