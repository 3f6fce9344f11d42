package com.NetUtils;

import android.content.Context;
import android.net.Proxy;

public class NetUtils {
	/** The current network's proxy host, or null when it has none. */
	@SuppressWarnings("deprecation")
	public static String getProxyHost(Context context) {
		return Proxy.getHost(context);
	}

	/** The current network's proxy port, or -1 when it has none. */
	@SuppressWarnings("deprecation")
	public static int getProxyPort(Context context) {
		return Proxy.getPort(context);
	}
}
