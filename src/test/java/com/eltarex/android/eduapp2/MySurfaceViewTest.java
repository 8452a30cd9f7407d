/*
 * Robolectric tests driving MainObjects through MySurfaceView. They cover taps on call buttons and
 * the shaft, the cars' travel and doors, the clips played, pause and resume, and pixels of one
 * drawn frame. setUp sizes the fake surface at 640 by 1000 so the loop starts, and tearDown pauses
 * the view to stop it. The loop thread changes main under its monitor, so every read of game state
 * takes the same lock, and waits poll for up to 15 seconds.
 */
package com.eltarex.android.eduapp2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.SoundPool;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSurfaceView;

@RunWith(RobolectricTestRunner.class)
public class MySurfaceViewTest {
	// A 640-wide surface makes base units pixels; heights count up from the bottom, y = 1000.
	private static final int H = 1000;
	private ActivityController<MyActivity> controller;
	private MySurfaceView sv;
	private MainObjects main;

	@Before
	public void setUp() {
		controller = Robolectric.buildActivity(MyActivity.class).setup();
		sv = (MySurfaceView) ((LinearLayout) controller.get().findViewById(R.id.id_ll)).getChildAt(0);
		main = sv.main;
		((ShadowSurfaceView) Shadow.extract(sv)).getFakeSurfaceHolder().emitSurfaceChanged(0, 640, H);
	}

	@After
	public void tearDown() {
		sv.pause();
	}

	private void tap(float x, float y) {
		sv.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
	}

	private void tapButton(boolean left, int floor) {
		// Odd floors have their buttons at x 160 and 574, even floors at 66 and 480. y is 75 plus
		// 60 per floor, counted up from the bottom. For example, left floor 2 is (66, 1000 - 195 =
		// 805), and right floor 5 is (574, 1000 - 375 = 625).
		int x = left ? (floor % 2 != 0 ? 160 : 66) : (floor % 2 != 0 ? 574 : 480);
		tap(x, H - (floor * 60 + 75));
	}

	// The loop plays its clips while it holds main, so the record is read under the same lock.
	private boolean played(SoundPool pool, int res) {
		synchronized (main) {
			return shadowOf(pool).wasResourcePlayed(res);
		}
	}

	private void waitFor(Callable<Boolean> done) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			synchronized (main) {
				// The check runs under main's lock so it sees a finished frame. After 15 seconds
				// the assertion fails with "timed out".
				if (done.call()) return;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	private boolean openedAt(ElevatorObject car, int floor) {
		return car.state == ElevatorObject.EleState.OPENED && car.currentFloor == floor;
	}

	@Test
	public void callingCarsSpeaksNumberAndTheyStopLevelAndOpen() throws Exception {
		tapButton(true, 0);
		// Floors count from 0 and the English number clips from 1: floor 0 speaks e1, floor 2 e3,
		// floor 5 e6.
		assertTrue(played(main.mysound.spNumber, R.raw.e1));
		assertFalse(main.leftElevator.stop[0]);
		assertFalse(played(main.mysound.spSE, R.raw.born));

		tapButton(true, 2);
		tapButton(false, 5);
		assertTrue(played(main.mysound.spNumber, R.raw.e3));
		assertTrue(played(main.mysound.spNumber, R.raw.e6));
		assertTrue(main.leftElevator.stop[2] && main.rightElevator.stop[5]);
		waitFor(() -> openedAt(main.leftElevator, 2));
		// The delta is 0, so the car must stop at exactly floor times FLOOR_HEIGHT.
		assertEquals(2 * ElevatorObject.FLOOR_HEIGHT, main.leftElevator.currentAltitude, 0f);
		assertFalse(main.leftElevator.stop[2]);
		assertTrue(played(main.mysound.spSE, R.raw.born));
		waitFor(() -> openedAt(main.rightElevator, 5));
		assertEquals(5 * ElevatorObject.FLOOR_HEIGHT, main.rightElevator.currentAltitude, 0f);
		assertFalse(main.rightElevator.stop[5]);
	}

	@Test
	@Config(qualifiers = "ja")
	public void japaneseCallChimesAndArrivalNamesTheFloor() throws Exception {
		tapButton(true, 3);
		// Under ja a call plays born instead of the number clip. The floor clip f4 for floor 3
		// comes only on arrival.
		assertTrue(played(main.mysound.spSE, R.raw.born));
		assertFalse(played(main.mysound.spNumber, R.raw.j4));
		waitFor(() -> openedAt(main.leftElevator, 3));
		assertTrue(played(main.mysound.spFloor, R.raw.f4));
	}

	@Test
	public void passengerBoardsAtOneStopAndLeavesAtTheNext() throws Exception {
		// With this seed a Kansai passenger boards (tanomuwa) and leaves at the next stop (ookini).
		Globals.rand.setSeed(14);
		// The seed is set before the tap so the passenger draws made after it repeat on every run.
		tapButton(true, 1);
		waitFor(() -> main.leftElevator.state == ElevatorObject.EleState.CLOSING);
		assertEquals(1, main.leftElevator.passenger);
		assertTrue(played(main.mysound.spSE, R.raw.tanomuwa));
		tapButton(true, 0);
		waitFor(() -> main.leftElevator.state == ElevatorObject.EleState.CLOSING && main.leftElevator.currentFloor == 0);
		assertTrue(played(main.mysound.spSE, R.raw.ookini));
	}

	@Test
	public void shaftTapSpeaksTheFloorAtThatHeight() {
		// Above the column nothing is spoken, and the app goes on.
		tap(320, H - 820);
		// Heights from the bottom: 819 speaks e10 while 820 speaks nothing, and 100 speaks e2.
		tap(320, H - 819);
		assertTrue(played(main.mysound.spNumber, R.raw.e10));
		tap(320, H - 100);
		assertTrue(played(main.mysound.spNumber, R.raw.e2));
	}

	@Test
	public void pauseReleasesSoundAndStopsTheLoopUntilResume() throws Exception {
		controller.pause();
		// Pausing releases the sound object entirely, and resume creates it again.
		assertNull(main.mysound);
		tapButton(true, 4);
		float altitude = main.leftElevator.currentAltitude;
		// The tap is still taken while paused, but with the loop stopped the car stays put for the
		// 300 ms.
		Thread.sleep(300);
		assertEquals(altitude, main.leftElevator.currentAltitude, 0f);
		controller.resume();
		assertNotNull(main.mysound);
		waitFor(() -> main.leftElevator.currentAltitude > altitude);

		// Back from the background the surface is sized again, and a car that was going down
		// starts from rest at the bottom floor.
		waitFor(() -> openedAt(main.leftElevator, 4));
		tapButton(true, 0);
		// A speed below -3 means the car is already moving down when the activity pauses and the
		// surface is sized again.
		waitFor(() -> main.leftElevator.speed < -3);
		controller.pause();
		((ShadowSurfaceView) Shadow.extract(sv)).getFakeSurfaceHolder().emitSurfaceChanged(0, 640, H);
		controller.resume();
		tapButton(true, 2);
		waitFor(() -> openedAt(main.leftElevator, 2));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void frameWithPassengerDrawsItInTheCar() {
		// The loop is stopped so this frame is drawn on the test thread alone, and NATIVE graphics
		// mode makes the pixels real.
		sv.pause();
		main.leftElevator.passenger = 12;
		main.rightElevator.passenger = 1;
		Bitmap bmp = Bitmap.createBitmap(640, H, Bitmap.Config.ARGB_8888);
		main.draws(new Canvas(bmp));
		// The passengers stand 4 units above the car floors, at x 274 and 366.
		assertEquals(0xFF212121, bmp.getPixel(274, H - 28));
		assertEquals(0xFFE53935, bmp.getPixel(366, H - 28));
	}
}
