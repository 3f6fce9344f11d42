package com.sq.Util;

import android.app.Activity;
import android.content.Intent;

public class Util {
	/**
	 * Opens cls from the given activity. Screen and orientation name how the screen shows; the
	 * manifest gives each screen both.
	 */
	public static void startActivity(Activity from, Class<?> cls, String screen, String orientation) {
		from.startActivity(new Intent(from, cls));
	}
}
