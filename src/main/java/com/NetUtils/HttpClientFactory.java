/*
 * Builds the HTTP client and POST requests for web calls. The client is sent through the proxy
 * that NetUtils reports, and each map entry becomes a header on the POST.
 */
package com.NetUtils;

import android.content.Context;

import java.util.Map;

import org.apache.http.HttpHost;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.impl.client.DefaultHttpClient;

public class HttpClientFactory {
	/** A client that goes through the network's proxy when there is one. */
	public static HttpClient createHttpClient(Context context) {
		DefaultHttpClient client = new DefaultHttpClient();
		String host = NetUtils.getProxyHost(context);
		if (host != null) {
			// With no proxy host the client connects directly, and the proxy port is only read
			// when a host exists.
			client.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY,
					new HttpHost(host, NetUtils.getProxyPort(context)));
		}
		return client;
	}

	public static HttpPost createHttpPost(String url, Map<String, String> header) {
		HttpPost httpPost = new HttpPost(url);
		// A null map throws here; an empty map adds no headers.
		for (Map.Entry<String, String> entry : header.entrySet()) {
			httpPost.addHeader(entry.getKey(), entry.getValue());
		}
		return httpPost;
	}
}
