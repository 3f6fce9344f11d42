/*
 * Stand-in for the store SDK's user (the SDK itself is not to be had here): the signed-in
 * account, of which the game reads the uid.
 */
package com.galnovio.sdk.uc;

public class User {
	private final long mUid;

	public User(long uid) {
		mUid = uid;
	}

	public long getUid() {
		return mUid;
	}
}
