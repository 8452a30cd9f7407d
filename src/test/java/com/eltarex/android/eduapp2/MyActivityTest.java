/*
 * Robolectric tests of MyActivity's launch state, options menu and back key. The launch test polls
 * the main looper until the ads layout holds only an AdView, since the in-house banner fails here
 * and is replaced. The menu tests address items by ids 1 and 2, and the title test runs under the
 * Japanese resource qualifier.
 */
package com.eltarex.android.eduapp2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;

@RunWith(RobolectricTestRunner.class)
public class MyActivityTest {
	private MyActivity activity;

	@Before
	public void setUp() {
		// setup drives the activity through create, start and resume.
		activity = Robolectric.buildActivity(MyActivity.class).setup().get();
	}

	@Test
	public void launchShowsGameAndEndsOnAdMobWhenTheAdServersFail() throws Exception {
		LinearLayout ll = activity.findViewById(R.id.id_ll);
		assertTrue(ll.getChildAt(0) instanceof MySurfaceView);
		int flags = activity.getWindow().getAttributes().flags;
		assertTrue((flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		assertTrue((flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
		// The volume keys adjust the music stream while the activity is in front.
		assertEquals(AudioManager.STREAM_MUSIC, activity.getVolumeControlStream());
		// No ad server resolves here: the settings fall back to ATC, MOB, and the failed
		// in-house banner is removed for the AdMob one.
		LinearLayout ads = activity.findViewById(R.id.ads);
		long end = System.currentTimeMillis() + 15000;
		// The loop stops early once the bar holds a single AdView. A timeout falls through to the
		// assertions below.
		while (!(ads.getChildCount() == 1 && ads.getChildAt(0) instanceof AdView)
				&& System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertEquals(1, ads.getChildCount());
		assertTrue(ads.getChildAt(0) instanceof AdView);
	}

	@Test
	public void menuOpensSiteAndEnds() {
		// Item 2 opens the site in a browser and leaves the activity running.
		shadowOf(activity).clickMenuItem(2);
		Intent it = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, it.getAction());
		assertEquals("http://adconfig.example/", it.getDataString());
		assertFalse(activity.isFinishing());
		shadowOf(activity).clickMenuItem(1);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void backFinishes() {
		// A full press, down then up, is sent.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(activity.isFinishing());
	}

	@Test
	@Config(qualifiers = "ja")
	public void japaneseMenuTitles() {
		// RoboMenu lets onCreateOptionsMenu fill a menu with no real menu shown, and findItem
		// looks items up by id.
		Menu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		assertEquals("終了", menu.findItem(1).getTitle().toString());
		assertEquals("公式サイト", menu.findItem(2).getTitle().toString());
	}
}
