/*
 * Stand-in for the store SDK's payment callback (the SDK itself is not to be had here).
 */
package com.galnovio.sdk.pay;

import com.galnovio.sdk.pay.model.Order;
import com.galnovio.sdk.uc.User;

public interface GfanPayCallback {
	void onSuccess(User user, Order order);

	void onError(User user);
}
