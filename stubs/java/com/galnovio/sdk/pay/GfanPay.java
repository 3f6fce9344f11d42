/*
 * Stand-in for the store SDK's billing (the SDK and its payment service are not to be had here):
 * no screen and no charge. It answers unpaid (onError) unless a test's own call has set it to
 * answer paid, on the main thread as the SDK's own screen would.
 */
package com.galnovio.sdk.pay;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.galnovio.sdk.pay.model.Order;
import com.galnovio.sdk.uc.GfanUCenter;
import com.galnovio.sdk.uc.User;

public class GfanPay {
	private static GfanPay sInstance;
	private static boolean sPaid = false;

	private GfanPay() {
	}

	public static synchronized GfanPay getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new GfanPay();
		}
		return sInstance;
	}

	public void init() {
	}

	public void pay(final Order order, final GfanPayCallback callback) {
		final boolean paid = sPaid;
		final User user = GfanUCenter.getUser();
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (paid) {
					callback.onSuccess(user, order);
				} else {
					callback.onError(user);
				}
			}
		});
	}

	/** A test's own call: whether pay() answers paid from now on. */
	public static void setPaid(boolean paid) {
		sPaid = paid;
	}
}
