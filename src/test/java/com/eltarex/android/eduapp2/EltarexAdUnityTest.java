/*
 * Robolectric tests for the ad bar. They cover EltarexAdUnity fetching its network settings from a
 * local HTTP server into the default shared preferences, the fallback for unreadable settings, and
 * EltarexAdNetWork's URLs, tap and failure report. setUp builds MyActivity with no active network,
 * so the activity leaves the ads layout empty, and then restores the network for the test's own
 * EltarexAdUnity. Background results are awaited by idling the main looper in a polling loop.
 */
package com.eltarex.android.eduapp2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdView;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EltarexAdUnityTest {
	private MyActivity activity;
	private LinearLayout ads;

	// The activity starts offline, so its own EltarexAdUnity leaves the ad bar to the test.
	@Before
	public void setUp() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		activity = Robolectric.buildActivity(MyActivity.class).setup().get();
		ads = activity.findViewById(R.id.ads);
		// Runs whatever the activity posted during setup before checking that the ad bar is still
		// empty.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, ads.getChildCount());
		shadowOf(cm).setActiveNetworkInfo(online);
	}

	@Test
	public void fetchedSettingsOrderTheNetworksAndAreKeptUntilNextAccess() throws Exception {
		// Port 0 lets the system choose a free port, which is read back for the URL.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// The first request is answered, the second one fails with status 500.
		final int[] requests = {0};
		server.createContext("/", ex -> {
			// The first line, 3600, is checked below against EltarexAdNextAccess. Each later line
			// pairs a network name with a number, separated by a tab.
			byte[] body = "3600\nATC\t0\nMOB\t5\n".getBytes("UTF-8");
			ex.sendResponseHeaders(requests[0]++ == 0 ? 200 : 500, body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		server.start();
		String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
		final EltarexAdUnity unity = new EltarexAdUnity(activity, activity, ads);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
		try {
			fetch(unity, url);
			// The AdView is the stub, whose loadAd reports success at once.
			assertTrue(ads.getChildAt(0) instanceof AdView);
			assertEquals(3600, prefs.getLong("EltarexAdNextAccess", 0));
			// The user id is "AAI", then 14 digits, then 6 letters or digits.
			assertTrue(prefs.getString("EltarexAdUserId", "").matches("AAI\\d{14}[0-9a-zA-Z]{6}"));

			// A failed fetch keeps the settings and the time of the last fetch.
			String kept = prefs.getString("EltarexAdNetRet", "");
			long lastAccess = prefs.getLong("EltarexAdLastAccess", 0);
			// The bar is emptied so that fetch's wait loop, which stops at the first child, waits
			// for the second result.
			ads.removeAllViews();
			fetch(unity, url);
			assertTrue(ads.getChildAt(0) instanceof AdView);
			assertEquals(kept, prefs.getString("EltarexAdNetRet", ""));
			assertEquals(lastAccess, prefs.getLong("EltarexAdLastAccess", 0));
		} finally {
			server.stop(0);
		}

		// Within NextAccess the kept order is shown at once, without going online.
		ads.removeAllViews();
		// No looper idling is needed here, so start adds the view before it returns.
		new EltarexAdUnity(activity, activity, ads).start();
		assertTrue(ads.getChildAt(0) instanceof AdView);
	}

	/**
	 * NetWorkAccess's result reaches AfterNetwork through a Handler on the main looper, so the
	 * loop idles that looper until a child appears or 15 seconds pass. It never fails by itself;
	 * the caller's assertions catch a timeout.
	 */
	private void fetch(final EltarexAdUnity unity, String url) throws Exception {
		unity.NetWorkAccess(url, new Handler() {
			@Override
			public void handleMessage(Message msg) {
				unity.AfterNetwork((String) msg.obj);
			}
		});
		long end = System.currentTimeMillis() + 15000;
		while (ads.getChildCount() == 0 && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	@Test
	public void unreadableSettingsFallBackToTheInHouseBannerFirst() {
		// An HTML page in place of settings.
		new EltarexAdUnity(activity, activity, ads).AfterNetwork("<html>not found</html>");
		assertTrue(ads.getChildAt(0) instanceof EltarexAdNetWork);
	}

	@Test
	public void inHouseBannerOpensItsRedirectReportsFailureAndStops() throws Exception {
		final List<Object> failed = new ArrayList<Object>();
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				failed.add(msg.obj);
			}
		};
		EltarexAdNetWork banner = new EltarexAdNetWork(activity, handler, "ATC", "ea2tab", "jp");
		assertTrue(banner.bannerUrl.startsWith("http://bnr.company.example/and/banner/bnr.php?mp=ea2tab&lang=jp&c="));
		assertTrue(banner.redirectUrl.startsWith("http://bnr.company.example/and/redirect/redirect.php?"));
		// The same query string means the redirect carries the same no, lang, c and t as the
		// banner request.
		assertEquals(banner.bannerUrl.split("\\?")[1], banner.redirectUrl.split("\\?")[1]);
		// onTouchEvent starts the browser intent, which Robolectric records rather than runs.
		banner.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		Intent it = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, it.getAction());
		assertEquals(banner.redirectUrl, it.getDataString());

		// The banner server can't be reached here.
		banner.thread.join();
		// After join, load has finished, and idling delivers the failure message it sent.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(List.of("ATC"), failed);

		EltarexAdNetWork stopped = new EltarexAdNetWork(activity, handler, "ATC", "ea2", "en");
		// Destroyed straight after construction. Whether load ends before or after this call, no
		// second report arrives: either the queued message is removed or load returns early.
		stopped.MyDestroy();
		stopped.thread.join();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, failed.size());
	}
}
