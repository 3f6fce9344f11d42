package com.sq.sanguo;

import java.io.RandomAccessFile;

/** One download: the bytes of url from startPos to endPos (-1: to the end) go into file. */
public class LoadInfo {
	public long startPos;
	public long endPos;
	public String filePath;
	public String url;
	public RandomAccessFile file;
}
