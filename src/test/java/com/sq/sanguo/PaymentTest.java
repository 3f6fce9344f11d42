/*
 * Tests charging and paying. A user is signed in to the engine before each test, and GfanPay's
 * paid flag decides whether a charge succeeds. The paid flag is static, so it is reset after each
 * test. charge taps a list item and then waits for the progress view to hide. It returns
 * StandInServer's trades, which must have grown by exactly one. Results are read from toasts, from
 * the exchange screen's title, and from engine calls.
 */
package com.sq.sanguo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.galnovio.sdk.pay.GfanPay;
import com.sq.EngineCalls;
import com.sq.device.Device;
import com.sq.device.StandInServer;
import com.sq.jni.PlatformCenter;
import com.sq.jni.jni;

import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PaymentTest {
	@Before
	public void setUp() throws Exception {
		StandInServer.start();
		Device.insertCard(1L << 30);
		EngineCalls.clear();
		// Trades made afterwards must carry this user id, 20417.
		jni.nativeGfanLogin("20417", "guanyu", "qinglong");
	}

	@After
	public void unpaid() {
		GfanPay.setPaid(false);
	}

	private static final KeyEvent BACK_UP = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);

	/** Taps the charge button of the list's second item; returns the trades the platform then has. */
	private static List<Map<String, String>> charge(Activity pay) {
		int before = StandInServer.trades().size();
		ListView list = pay.findViewById(R.id.sms_payItem_list);
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("100(金币)-10(机锋券)", ((TextView) row.findViewById(R.id.sms_payItem_label)).getText().toString());
		row.findViewById(R.id.sms_charge).performClick();
		assertEquals(View.VISIBLE, pay.findViewById(R.id.pay_progress).getVisibility());
		assertTrue(pay.onKeyUp(KeyEvent.KEYCODE_BACK, BACK_UP));
		Device.waitFor(() -> pay.findViewById(R.id.pay_progress).getVisibility() != View.VISIBLE);
		List<Map<String, String>> trades = StandInServer.trades();
		assertEquals(before + 1, trades.size());
		return trades;
	}

	@Test
	public void aPaidChargeTakesATradeForTheEnginesUserAndShowsSuccess() {
		GfanPay.setPaid(true);
		Activity game = Robolectric.buildActivity(SanguoActivity.class).setup().get();
		// With a null argument the call still returns true and opens SmspayActivity. That intent
		// is then used to build the pay screen.
		assertTrue(PlatformCenter.turnToPayActivity(null));
		Intent opened = shadowOf(game).getNextStartedActivity();
		assertEquals(SmspayActivity.class.getName(), opened.getComponent().getClassName());
		Activity pay = Robolectric.buildActivity(SmspayActivity.class, opened).setup().get();
		Map<String, String> trade = charge(pay).get(StandInServer.trades().size() - 1);
		assertEquals("20417", trade.get("uid"));
		// The trade carries the signed-in uid and the sid 1 for the second item.
		assertEquals("1", trade.get("sid"));
		Device.waitFor(() -> pay.getString(R.string.pay_success).equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void anUnpaidChargeShowsNoSuccessAndTheBackButtonCloses() {
		Activity pay = Robolectric.buildActivity(SmspayActivity.class).setup().get();
		charge(pay);
		// Idling the main looper runs any pending toast, so the null check means that no toast was
		// posted.
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(ShadowToast.getTextOfLatestToast());
		assertFalse(pay.onKeyUp(KeyEvent.KEYCODE_BACK, BACK_UP));
		pay.findViewById(R.id.backBtn).performClick();
		assertTrue(pay.isFinishing());
	}

	@Test
	public void aTradeThePlatformRefusesIsNotPaid() {
		GfanPay.setPaid(true);
		jni.nativeGfanLogin("0", "", ""); // nobody signed in: the platform makes no trade
		Activity pay = Robolectric.buildActivity(SmspayActivity.class).setup().get();
		charge(pay);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void payingFromTheGameShowsSuccessOnlyWhenPaid() throws Exception {
		Activity game = Robolectric.buildActivity(SanguoActivity.class).setup().get();
		// The call returns true even when unpaid; only the second call, made after setPaid(true),
		// shows the success toast.
		assertTrue(PlatformCenter.startGfanPayMsg(100, "order7".getBytes("UTF-8")));
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(ShadowToast.getTextOfLatestToast());
		GfanPay.setPaid(true);
		PlatformCenter.startGfanPayMsg(100, "order8".getBytes("UTF-8"));
		Device.waitFor(() -> game.getString(R.string.paysuccess).equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void theExchangeScreenShowsEachResultAndPaysAnOrder() throws Exception {
		Activity exchange = Robolectric.buildActivity(ExchangeActivity.class).setup().get();
		TextView title = exchange.findViewById(R.id.title);
		View progress = exchange.findViewById(R.id.loading_app);

		PlatformCenter.gfanPayBack(2);
		// The cast passes a single null argument rather than a null array, so a %s in the text
		// prints null.
		Device.waitFor(() -> title.getText().toString().equals(
				String.format(exchange.getString(R.string.GFan_exchange_pay_success), (Object) null)));
		PlatformCenter.sendGfanPayCallBack(9, "x".getBytes("UTF-8"));
		Device.waitFor(() -> title.getText().toString().equals(
				String.format(exchange.getString(R.string.GFan_exchange_error_tip), (Object) null)));

		((ExchangeActivity) exchange).onActivityResult(0, Activity.RESULT_OK,
				new Intent().putExtra("orderId", "A1").putExtra("number", "SN9"));
		// An activity result with an orderId shows the exchanging title and the progress view. It
		// also sends the engine gfanPayMessage with the order, 0 and the number.
		assertEquals(exchange.getString(R.string.GFan_exchanging), title.getText().toString());
		assertEquals(View.VISIBLE, progress.getVisibility());
		EngineCalls.await("gfanPayMessage(A1,0,SN9)");
		PlatformCenter.gfanPayBack(2);
		// After the result arrives, a paid report ends the title with the number from the activity
		// result.
		Device.waitFor(() -> title.getText().toString().endsWith("SN9"));

		GfanPay.setPaid(true);
		PlatformCenter.gfanOrderBack(1, "B2".getBytes("UTF-8"));
		// When paid, an order report sends the engine the order id both as the order and in the
		// number's place.
		EngineCalls.await("gfanPayMessage(B2,0,B2)");
	}
}
