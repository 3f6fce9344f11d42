/*
 * Stand-in for the store SDK's sign-in (the SDK and its account server are not to be had here):
 * no screen and no server; it answers at once, on the main thread as the SDK's own screen would,
 * with success for its signed-in user, or onError when a test has signed the user out.
 */
package com.galnovio.sdk.uc;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class GfanUCenter {
	public static final int LOGIN_TYPE_ACCOUNT = 1;
	public static final int ERROR_NOT_SIGNED_IN = -1;

	private static User sUser = new User(10001);

	public static void login(Activity activity, final GfanUCCallback callback) {
		final User user = sUser;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (user != null) {
					callback.onSuccess(user, LOGIN_TYPE_ACCOUNT);
				} else {
					callback.onError(ERROR_NOT_SIGNED_IN);
				}
			}
		});
	}

	/** The signed-in user, null when nobody is signed in. */
	public static User getUser() {
		return sUser;
	}

	/** A test's own call: signs user in, or nobody with null. */
	public static void setUser(User user) {
		sUser = user;
	}
}
