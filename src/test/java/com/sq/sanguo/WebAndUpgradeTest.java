package com.sq.sanguo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.TextView;

import com.sq.EngineCalls;
import com.sq.device.Device;
import com.sq.jni.PlatformCenter;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class WebAndUpgradeTest {
	private static final byte[] APK = new byte[6000];
	static {
		for (int i = 0; i < APK.length; i++) {
			APK[i] = (byte) (i * 7);
		}
	}

	private final List<String> ranges = Collections.synchronizedList(new ArrayList<String>());
	private HttpServer server;
	private File cache;

	@Before
	public void setUp() throws Exception {
		Device.insertCard(1L << 30);
		cache = new File(Environment.getExternalStorageDirectory(), "yymingjianggfan_low/cache");
		assertTrue(cache.getParentFile().mkdirs());
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/x/", e -> {
			String range = e.getRequestHeaders().getFirst("Range");
			ranges.add(String.valueOf(range));
			boolean breakOff = e.getRequestURI().getPath().endsWith("broken.apk") && ranges.size() == 1;
			if (e.getRequestURI().getPath().endsWith("none.apk")) {
				e.sendResponseHeaders(404, -1);
				e.close();
				return;
			}
			int from = range == null ? 0 : Integer.parseInt(range.replaceAll("\\D", ""));
			if (range != null) {
				e.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (APK.length - 1) + "/" + APK.length);
			}
			e.sendResponseHeaders(range == null ? 200 : 206, APK.length - from);
			try (OutputStream out = e.getResponseBody()) {
				out.write(APK, from, breakOff ? 1000 : APK.length - from);
			}
		});
		server.start();
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	private String url(String name) {
		return "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":"
				+ server.getAddress().getPort() + "/x/" + name;
	}

	private static Activity open(Class<? extends Activity> cls, Intent intent) {
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	private Activity upgrade(String name) {
		return open(UpgradeActivity.class, new Intent().putExtra("url", url(name)));
	}

	private Intent awaitInstall(Activity upgrade, String apk) throws Exception {
		Device.waitFor(() -> shadowOf(upgrade).peekNextStartedActivity() != null);
		Intent install = shadowOf(upgrade).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(Uri.fromFile(new File(cache, apk)), install.getData());
		assertArrayEquals(APK, Files.readAllBytes(new File(cache, apk).toPath()));
		return install;
	}

	@Test
	public void aDownloadEndsAsAnApkThatItAsksToInstall() throws Exception {
		assertTrue(cache.getParentFile().delete()); // first run: no app folder on the card yet
		Activity upgrade = upgrade("game.apk");
		awaitInstall(upgrade, "game.apk");
		assertEquals("100.0%", ((TextView) upgrade.findViewById(R.id.up_tip)).getText().toString());
		assertFalse(new File(cache, "game").exists());
		assertEquals(Arrays.asList("null"), ranges);
	}

	@Test
	public void aPartAlreadyOnTheCardIsResumedAndOtherFilesGo() throws Exception {
		assertTrue(cache.mkdir());
		Files.write(new File(cache, "game").toPath(), Arrays.copyOf(APK, 2500));
		Files.write(new File(cache, "old.apk").toPath(), APK);
		awaitInstall(upgrade("game.apk"), "game.apk");
		assertEquals(Arrays.asList("bytes=2500-"), ranges);
		assertFalse(new File(cache, "old.apk").exists());
	}

	@Test
	public void aStreamThatBreaksOffIsTakenUpAgainByItself() throws Exception {
		awaitInstall(upgrade("broken.apk"), "broken.apk");
		assertEquals(Arrays.asList("null", "bytes=1000-"), ranges);
	}

	@Test
	public void aMissingFileOffersRetryAndBackAsksBeforeClosing() {
		Activity upgrade = upgrade("none.apk");
		Device.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(upgrade.getString(R.string.upgrade_resnotfound), shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AlertDialog first = dialog;
		Device.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != first);
		assertEquals(2, ranges.size());

		assertTrue(upgrade.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(upgrade.getString(R.string.upgrade_cancel_tip), shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Device.waitFor(upgrade::isFinishing);
	}

	@Test
	public void anApkAlreadyThereIsInstalledAtOnce() throws Exception {
		assertTrue(cache.mkdir());
		Files.write(new File(cache, "game.apk").toPath(), APK);
		Activity upgrade = upgrade("game.apk");
		assertEquals(Uri.fromFile(new File(cache, "game.apk")), shadowOf(upgrade).getNextStartedActivity().getData());
		assertTrue(ranges.isEmpty());
	}

	private static Intent next(Activity game) {
		Device.waitFor(() -> shadowOf(game).peekNextStartedActivity() != null);
		return shadowOf(game).getNextStartedActivity();
	}

	private static byte[] b(String s) throws Exception {
		return s.getBytes("UTF-8");
	}

	@Test
	public void anApkUrlAsksBeforeTheUpgradeAndAnyOtherOpensTheUpdatePage() throws Exception {
		EngineCalls.clear();
		Activity game = open(SanguoActivity.class, null);
		PlatformCenter.turnToUpdataActivity(b("x/a.apk\n"));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(game.getString(R.string.upgrade_tip), shadowOf(dialog).getMessage().toString());
		assertNull(shadowOf(game).peekNextStartedActivity());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Intent intent = next(game);
		assertEquals(UpgradeActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("x/a.apk", intent.getStringExtra("url"));

		for (String url : new String[] {"a.apk", "/a.apk", " http://mj.example/page.html "}) {
			PlatformCenter.turnToUpdataActivity(b(url));
			intent = next(game);
			assertEquals(updateActivity.class.getName(), intent.getComponent().getClassName());
			assertEquals(url.trim(), intent.getStringExtra("url"));
		}
		PlatformCenter.turnToUpdataActivity(null);
		intent = next(game);
		assertEquals("http://download.example/site/index.php?mod=content&act=Download&tar=didDown",
				intent.getStringExtra("url"));
		Activity update = open(updateActivity.class, intent);
		assertEquals(intent.getStringExtra("url"), shadowOf((WebView) update.findViewById(R.id.base_webview)).getLastLoadedUrl());
	}

	@Test
	public void theNoticeAndFaqScreensLoadTheirPagesAndTheBackButtonClosesThem() throws Exception {
		EngineCalls.clear();
		Activity game = open(SanguoActivity.class, null);
		PlatformCenter.turnToWebActivity(b("http://mj.example/notice.html"));
		Activity notice = open(NoticeActivity.class, next(game));
		assertEquals("http://mj.example/notice.html",
				shadowOf((WebView) notice.findViewById(R.id.base_webview)).getLastLoadedUrl());
		assertEquals(game.getString(R.string.NoticeTitle),
				((TextView) notice.findViewById(R.id.textView1)).getText().toString());
		notice.findViewById(R.id.backBtn).performClick();
		assertTrue(notice.isFinishing());

		PlatformCenter.turnToFAQActivity(b(""));
		Activity faq = open(FAQActivity.class, next(game));
		assertEquals("http://mj.gamesite.example/mj_site/faq/index.htm",
				shadowOf((WebView) faq.findViewById(R.id.base_webview)).getLastLoadedUrl());
		WebView page = faq.findViewById(R.id.base_webview);
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "http://mj.gamesite.example/mj_site/faq/a.htm");
		assertEquals("http://mj.gamesite.example/mj_site/jump.php?channel=gfan", shadowOf(page).getLastLoadedUrl());
		faq.findViewById(R.id.backBtn).performClick();
		assertTrue(faq.isFinishing());
	}
}
