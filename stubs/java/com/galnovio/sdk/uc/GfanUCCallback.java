/*
 * Stand-in for the store SDK's sign-in callback (the SDK itself is not to be had here).
 */
package com.galnovio.sdk.uc;

import java.io.Serializable;

public interface GfanUCCallback extends Serializable {
	void onSuccess(User user, int loginType);

	void onError(int errorCode);
}
