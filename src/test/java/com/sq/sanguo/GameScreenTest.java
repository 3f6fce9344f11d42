/*
 * Tests the game screen's link to the engine. It checks what onCreate hands PlatformCenter and the
 * engine, how pause and resume are passed on, how GLRender sizes and ends the game, the exit
 * prompt, and touch and key forwarding. Each test starts from a 1 GiB card and a journal cleared
 * before setup.
 */
package com.sq.sanguo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.sq.EngineCalls;
import com.sq.device.Device;
import com.sq.jni.PlatformCenter;
import com.sq.jni.jni;
import com.sq.render.GLRender;
import com.sq.render.GLSurface;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class GameScreenTest {
	private ActivityController<SanguoActivity> controller;
	private SanguoActivity game;

	@Before
	public void openGame() {
		Device.insertCard(1L << 30);
		EngineCalls.clear();
		controller = Robolectric.buildActivity(SanguoActivity.class).setup();
		game = controller.get();
		// This waits until setup's calls have all reached the engine, so each test starts from a
		// settled journal.
		EngineCalls.await("nativeOnResume()");
	}

	@Test
	public void openingTheGameScreenSetsUpTheEngineAndPausesItWithTheActivity() {
		assertSame(game, PlatformCenter.mActivity);
		assertEquals("gfan", PlatformCenter.Channel);
		assertEquals("1.0.0", PlatformCenter.strVersion);
		String calls = EngineCalls.await("nativeOnResume()");
		// No proxy reaches the engine as an empty host with port -1.
		assertTrue(calls, calls.contains("nativeSetProxy(,-1)"));
		assertTrue(calls, calls.contains("nativeSetRunPath("
				+ Environment.getExternalStorageDirectory().getPath() + "/yymingjianggfan_low/)"));
		controller.pause();
		EngineCalls.await("nativeOnPause()");
		controller.resume();
		// The newline makes the await match the second resume. endsWith then checks that pause
		// came just before it.
		assertTrue(EngineCalls.await("nativeOnResume()\n").endsWith("nativeOnPause()\nnativeOnResume()\n"));
	}

	@Test
	public void theEngineIsCreatedOnceLandscapeAndAnExitEndsTheActivityAtTheNextFrame() {
		EngineCalls.clear();
		// The render is made by hand so that its calls alone fill the cleared journal.
		GLRender render = new GLRender(game);
		render.onSurfaceChanged(null, 480, 800);
		render.onSurfaceChanged(null, 600, 1024);
		render.onDrawFrame(null);
		assertFalse(game.isFinishing());
		// The engine gets the longer side first: 480×800 becomes (800,480). nativeOnCreate comes
		// only on the first size change, and the second change sends only nativeOnSize(1024,600).
		assertEquals("nativeOnCreate(800,480)\nnativeOnSize(800,480)\nnativeOnSize(1024,600)\nnativeOnRender()\n",
				EngineCalls.await("nativeOnRender()"));
		jni.nativeOnExit();
		// After nativeOnExit, the next frame is the one that finishes the activity.
		render.onDrawFrame(null);
		assertTrue(game.isFinishing());
	}

	@Test
	public void theExitPromptEndsTheGameOnOk() {
		PlatformCenter.exit();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// With no text given, the dialog shows the default exit title and message.
		assertEquals(game.getString(R.string.Exit_tip_msg), shadowOf(dialog).getMessage().toString());
		assertEquals(game.getString(R.string.Exit_tip_title), shadowOf(dialog).getTitle().toString());
		assertFalse(game.isFinishing());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The click leads to finish and nativeOnExit, and the test waits for both.
		Device.waitFor(game::isFinishing);
		EngineCalls.await("nativeOnExit()");
	}

	/**
	 * Each x,y pair becomes one pointer, with ids in order: 10,20,30,40 gives id 0 at (10,20) and
	 * id 1 at (30,40).
	 */
	private static MotionEvent touch(int action, float... xy) {
		int count = xy.length / 2;
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
		for (int i = 0; i < count; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		long now = SystemClock.uptimeMillis();
		return MotionEvent.obtain(now, now, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	@Test
	public void touchesAndTheBackKeyReachTheEngine() {
		GLSurface surface = game.findViewById(R.id.glSurface);
		// The pointer index goes in the action's upper bits; this one names pointer 1, the second
		// pointer.
		int secondPointer = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
		assertTrue(surface.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 10, 20)));
		assertTrue(surface.onTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | secondPointer, 10, 20, 30, 40)));
		assertTrue(surface.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 11, 21, 31, 41)));
		assertTrue(surface.onTouchEvent(touch(MotionEvent.ACTION_POINTER_UP | secondPointer, 11, 21, 31, 41)));
		assertTrue(surface.onTouchEvent(touch(MotionEvent.ACTION_UP, 11, 21)));
		assertTrue(surface.onTouchEvent(touch(MotionEvent.ACTION_CANCEL, 5, 6)));
		assertTrue(surface.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertTrue(surface.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
		String calls = EngineCalls.await("nativeTouchesCancel(");
		// A move sends every pointer joined by semicolons, while a pointer up or up sends only the
		// pointer that lifted. Coordinates are passed on unchanged.
		assertTrue(calls, calls.contains("nativeTouchesBegin(0,10,20)\nnativeTouchesBegin(1,30,40)\n"
				+ "nativeTouchesMove(0,11,21;1,31,41)\nnativeTouchesEnd(1,31,41)\nnativeTouchesEnd(0,11,21)\n"
				+ "nativeTouchesCancel(0,5,6)\n"));
		// The back key reaches the engine as nativeOnKeyDown(-1).
		assertTrue(calls, calls.contains("nativeOnKeyDown(-1)\n"));
	}
}
