/*
 * Tests the account path from PlatformCenter through SanguoActivity's handler to the engine, with
 * register and login answered by StandInServer. The tips helper calls the request classes'
 * ParseError and doParse directly with a handler of its own, and collects each message as its what
 * followed by its text. Engine calls are checked as text through EngineCalls.await.
 */
package com.sq.sanguo;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.sq.EngineCalls;
import com.sq.device.Device;
import com.sq.device.StandInServer;
import com.sq.jni.PlatformCenter;
import com.sq.jni.jni;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AccountRequestTest {
	private Activity game;

	@Before
	public void openGame() throws Exception {
		// The server and a 1 GiB card (1L << 30 bytes) are ready before the activity starts. The
		// journal is cleared first so that awaits see only this test's calls.
		StandInServer.start();
		Device.insertCard(1L << 30);
		EngineCalls.clear();
		game = Robolectric.buildActivity(SanguoActivity.class).setup().get();
	}

	/**
	 * PlatformCenter takes names, passes and emails as UTF-8 byte arrays.
	 */
	private static byte[] b(String s) throws Exception {
		return s.getBytes("UTF-8");
	}

	@Test
	public void registeringThenLoggingInFromTheGameHandsTheEngineTheUid() throws Exception {
		PlatformCenter.startGfanRegister(b("zhaoyun"), b("changban"), b("zilong@shu.example"));
		EngineCalls.await("nativeGfanRegisterBack()");
		// The uid is read from the server after registering, so that the login check can expect
		// it.
		String uid = StandInServer.uidOf("zhaoyun");

		PlatformCenter.startGfanLogin(b("zhaoyun"), b("changban"));
		EngineCalls.await("nativeGfanLogin(" + uid + ",zhaoyun)");
		// The engine's user id must be that same uid, parsed as an int.
		assertEquals(Integer.parseInt(uid), jni.getUserID());
	}

	@Test
	public void theServersRefusalsReachTheEngineAsTheirTips() throws Exception {
		PlatformCenter.startGfanRegister(b("machao"), b("xiliang"), b("mengqi@shu.example"));
		EngineCalls.await("nativeGfanRegisterBack()");
		// The same name with another email must be refused with the name-exists tip. The wrong
		// pass at the next step must be refused with the pass tip.
		PlatformCenter.startGfanRegister(b("machao"), b("xiliang"), b("other@shu.example"));
		EngineCalls.await("registerError(" + game.getString(R.string.GFan_register_name_exist) + ")");
		PlatformCenter.startGfanLogin(b("machao"), b("wrongpass"));
		EngineCalls.await("loginError(" + game.getString(R.string.GFan_login_pass_error) + ")");
	}

	/**
	 * For each state, a login parse error is posted and then a register parse error. After that, a
	 * doParse with no request sent is run for each class. The method waits for 2 × n + 2 messages:
	 * 16 for seven states.
	 */
	private List<String> tips(int... states) {
		final List<String> tips = new ArrayList<String>();
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				tips.add(msg.what + " " + msg.obj);
			}
		};
		for (int state : states) {
			new GFanLoginRequest(game, "n", "p").ParseError(state, handler);
			new GFanRegisterRequest(game, "e", "n", "p").ParseError(state, handler);
		}
		new GFanLoginRequest(game, "n", "p").doParse(handler);
		new GFanRegisterRequest(game, "e", "n", "p").doParse(handler);
		// The messages are posted on the main looper, so the list fills only as waitFor lets it
		// run.
		Device.waitFor(() -> tips.size() == 2 * states.length + 2);
		return tips;
	}

	@Test
	public void eachErrorStatusGivesItsOwnTipAndNoAnswerTheUnknownOne() {
		// Pairs of 5 (login) and 3 (register) follow the state order. For example, 211 is
		// name-not-exist for login but the unknown error for register, and 213 is a name error for
		// both. The last pair is the unanswered doParse, where both give their unknown error.
		List<String> tips = tips(211, 212, 213, 214, 215, 216, 217);
		String[] expected = {
				"5 " + game.getString(R.string.GFan_login_name_notexist),
				"3 " + game.getString(R.string.GFan_register_unknown_error),
				"5 " + game.getString(R.string.GFan_login_pass_error),
				"3 " + game.getString(R.string.GFan_register_unknown_error),
				"5 " + game.getString(R.string.GFan_login_name_error),
				"3 " + game.getString(R.string.GFan_register_name_error),
				"5 " + game.getString(R.string.GFan_login_unknown_error),
				"3 " + game.getString(R.string.GFan_register_name_exist),
				"5 " + game.getString(R.string.GFan_login_unknown_error),
				"3 " + game.getString(R.string.GFan_register_email_error),
				"5 " + game.getString(R.string.GFan_login_unknown_error),
				"3 " + game.getString(R.string.GFan_register_email_exist),
				"5 " + game.getString(R.string.GFan_login_unknown_error),
				"3 " + game.getString(R.string.GFan_register_pass_error),
				"5 " + game.getString(R.string.GFan_login_unknown_error),
				"3 " + game.getString(R.string.GFan_register_unknown_error) };
		assertEquals(Arrays.asList(expected), tips);
	}
}
