/*
 * The start (the Android host here is Robolectric): plays the device with a card that has room,
 * starts the server stand-in, launches ExtractActivity and follows each screen that the app opens
 * until the game screen, printing each with the texts that it shows; then plays the GPU's part for
 * a few frames and prints what reached the engine stand-in.
 * Run: mvn -B test -Dtest=DeviceLauncher
 */
package com.sq.device;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.sq.jni.EngineJournal;
import com.sq.render.GLRender;
import com.sq.sanguo.ExtractActivity;
import com.sq.sanguo.SanguoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DeviceLauncher {
	@Test
	public void launch() throws Exception {
		Device.insertCard(1L << 30);
		StandInServer.start();
		Activity screen = Robolectric.buildActivity(ExtractActivity.class).setup().get();
		show(screen);
		while (!(screen instanceof SanguoActivity)) {
			final Activity from = screen;
			Device.waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
			Intent next = shadowOf(from).getNextStartedActivity();
			Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
			screen = Robolectric.buildActivity(cls, next).setup().get();
			show(screen);
		}
		GLRender render = new GLRender(screen);
		render.onSurfaceChanged(null, 480, 800);
		for (int i = 0; i < 3; i++) {
			render.onDrawFrame(null);
		}
		System.out.println("== engine calls\n" + EngineJournal.take());
	}

	private static void show(Activity screen) {
		System.out.println("== screen " + screen.getClass().getSimpleName() + "\n" + Device.texts(screen));
	}
}
