/*
 * Tests the launch path. ExtractActivity checks the card and copies the packaged resources into
 * the card folder, or skips the copy, and then opens gfanLoginActivity. That activity keeps the
 * uid and opens the game. The tip helper reads the launcher's tip only while it is visible, so
 * null means no tip is shown.
 */
package com.sq.sanguo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.galnovio.sdk.uc.GfanUCenter;
import com.galnovio.sdk.uc.User;
import com.sq.device.Device;
import com.sq.jni.PlatformCenter;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
	private static File cardFolder() {
		// This must be the same folder that SanguoActivity gives the engine as its run path.
		return new File(Environment.getExternalStorageDirectory(), "yymingjianggfan_low");
	}

	private static Activity launch() {
		return Robolectric.buildActivity(ExtractActivity.class).setup().get();
	}

	private static String tip(Activity launcher) {
		TextView tip = launcher.findViewById(R.id.Extract_tip);
		return tip.getVisibility() == View.VISIBLE ? tip.getText().toString() : null;
	}

	@Test
	public void firstLaunchCopiesTheResourcesAndALaterOneGoesStraightOn() throws Exception {
		Device.insertCard(1L << 30);
		Activity first = launch();
		assertEquals(first.getString(R.string.Extract_tip), tip(first));
		// On a first launch the copy runs while the tip shows, so the next activity appears only
		// later.
		Device.waitFor(() -> shadowOf(first).peekNextStartedActivity() != null);
		assertEquals(gfanLoginActivity.class.getName(),
				shadowOf(first).getNextStartedActivity().getComponent().getClassName());
		File channel = new File(cardFolder(), "channel");
		assertEquals("gfan\n", new String(Files.readAllBytes(channel.toPath()), "UTF-8"));

		// xxxx\n has the same 5 bytes as gfan\n. XmlFile compares only lengths, so the resources
		// still count as present and nothing is copied again.
		Files.write(channel.toPath(), "xxxx\n".getBytes("UTF-8"));
		Activity second = launch();
		// Here the next activity is read right away with no wait, and the changed file stays as
		// written.
		Intent next = shadowOf(second).getNextStartedActivity();
		assertEquals(gfanLoginActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("xxxx\n", new String(Files.readAllBytes(channel.toPath()), "UTF-8"));
	}

	@Test
	public void noCardAnUnmountedCardAndTooLittleRoomEachShowTheirTip() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		Activity launcher = launch();
		assertEquals(launcher.getString(R.string.Extract_no_sacard), tip(launcher));
		assertNull(shadowOf(launcher).getNextStartedActivity());

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		launcher = launch();
		assertEquals(launcher.getString(R.string.Extract_sacard_unmounted), tip(launcher));
		assertNull(shadowOf(launcher).getNextStartedActivity());

		// A 1 MiB card (1L << 20 bytes) counts as too little room.
		Device.insertCard(1L << 20);
		launcher = launch();
		assertEquals(launcher.getString(R.string.Extract_low_storage), tip(launcher));
		assertNull(shadowOf(launcher).getNextStartedActivity());
	}

	@Test
	public void aCopyThatCannotWriteShowsTheFailure() throws Exception {
		Device.insertCard(1L << 30);
		// A plain file sits where the folder should be, so making the folder fails. The copy
		// throws, and the fail tip appears.
		assertTrue(cardFolder().createNewFile());
		Activity launcher = launch();
		String fail = launcher.getString(R.string.Extract_extract_fail);
		Device.waitFor(() -> fail.equals(tip(launcher)));
		assertNull(shadowOf(launcher).getNextStartedActivity());
	}

	@Test
	public void signInKeepsTheUidOpensTheGameAndClosesOnReturnOrOnError() {
		// The uin is cleared first so the check below sees the value this sign-in stores.
		PlatformCenter.m_strUin = null;
		ActivityController<gfanLoginActivity> controller = Robolectric.buildActivity(gfanLoginActivity.class).setup();
		Activity signIn = controller.get();
		Device.waitFor(() -> shadowOf(signIn).peekNextStartedActivity() != null);
		assertEquals("10001", PlatformCenter.m_strUin);
		assertEquals(SanguoActivity.class.getName(),
				shadowOf(signIn).getNextStartedActivity().getComponent().getClassName());
		controller.pause().stop();
		assertFalse(signIn.isFinishing());
		// Pause and stop leave the activity open; it finishes when it comes back to the front.
		controller.restart().start().resume();
		assertTrue(signIn.isFinishing());

		User user = GfanUCenter.getUser();
		// With no signed-in user, the activity finishes without opening anything. finally puts the
		// user back for the other tests.
		GfanUCenter.setUser(null);
		try {
			Activity signedOut = Robolectric.buildActivity(gfanLoginActivity.class).setup().get();
			Device.waitFor(signedOut::isFinishing);
			assertNull(shadowOf(signedOut).getNextStartedActivity());
		} finally {
			GfanUCenter.setUser(user);
		}
	}
}
