package com.sq;

import com.sq.device.Device;
import com.sq.jni.EngineJournal;

/** What reached the engine stand-in since the last clear(). */
public class EngineCalls {
	private static final StringBuilder seen = new StringBuilder();

	public static void clear() {
		EngineJournal.take();
		seen.setLength(0);
	}

	/** Waits until call has reached the engine; returns every call seen since clear(). */
	public static String await(String call) {
		Device.waitFor(() -> seen.append(EngineJournal.take()).indexOf(call) >= 0);
		return seen.toString();
	}
}
