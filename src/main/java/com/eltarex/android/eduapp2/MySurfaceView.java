/*
 * Runs the game loop on its own thread only while resume has been called and the surface has a
 * size. Either event may start the loop; pause or losing the surface stops it. Sizing, moving,
 * drawing and touches all run holding main's monitor, so the loop thread and the UI thread never
 * work on it at once.
 */
package com.eltarex.android.eduapp2;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * The game surface. It sizes MainObjects when the surface gets a size, and while the activity is
 * resumed a loop thread moves and draws it every Globals._MoveMillSecond ms.
 */
public class MySurfaceView extends SurfaceView implements SurfaceHolder.Callback, Runnable {
	MainObjects main;
	private volatile Thread thread;
	private boolean isResumed = false;
	private boolean hasSize = false;

	public MySurfaceView(Context context) {
		super(context);
		main = new MainObjects(context);
		getHolder().addCallback(this);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		synchronized (main) {
			main.setSize(width, height);
		}
		hasSize = true;
		// surfaceChanged can fire more than once; startLoop's null check keeps it to one loop
		// thread.
		startLoop();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSize = false;
		stopLoop();
	}

	public void resume() {
		main.resume();
		isResumed = true;
		startLoop();
	}

	public void pause() {
		isResumed = false;
		stopLoop();
		// The loop has been joined by now, so main.pause never runs while a frame is using main.
		main.pause();
	}

	private void startLoop() {
		// Both conditions must hold. With thread == null, a resume after the surface is sized, or
		// the reverse, starts exactly one loop.
		if (isResumed && hasSize && thread == null) {
			thread = new Thread(this);
			thread.start();
		}
	}

	private void stopLoop() {
		Thread th = thread;
		// Clearing the field ends run's loop condition. The join then waits for the current frame,
		// so nothing draws after the surface is gone. An interrupt ends the wait early.
		thread = null;
		if (th != null) {
			try {
				th.join();
			} catch (InterruptedException e) {
			}
		}
	}

	@Override
	public void run() {
		while (thread == Thread.currentThread()) {
			synchronized (main) {
				main.moves();
				Canvas c = getHolder().lockCanvas();
				// lockCanvas can return null when the surface isn't ready. The frame is then
				// skipped, but moves has still run.
				if (c != null) {
					main.draws(c);
					getHolder().unlockCanvasAndPost(c);
				}
			}
			try {
				Thread.sleep(Globals._MoveMillSecond);
			} catch (InterruptedException e) {
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			synchronized (main) {
				main.touchDown(event.getX(), event.getY());
			}
		}
		return true;
	}
}
