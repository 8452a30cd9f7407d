/*
 * Shows one banner image that a background thread fetches over HTTP, stretches it over the whole
 * view, and opens the redirect page in a browser when touched. The constructor builds both URLs
 * and starts the thread. load runs on that thread and reports under the view's lock: a decoded
 * bitmap is stored and a redraw is posted, and any failure sends the name to the error handler.
 * MyDestroy takes the same lock, so once it has run, a late result is neither shown nor reported.
 */
package com.eltarex.android.eduapp2;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

/**
 * The in-house banner (ATC). It loads the banner image from EltarexAdNetwork_URL on a background
 * thread and opens EltarexAdNetwork_URLRD in the browser when tapped. When the banner can't be
 * had, a Message whose obj is its name goes to the Handler.
 */
public class EltarexAdNetWork extends View {
	private Handler hanError;
	private String name;
	String bannerUrl;
	String redirectUrl;
	Thread thread;
	private HttpGet request;
	/**
	 * Written by the load thread and read by onDraw on the UI thread, so it is volatile, and
	 * onDraw copies it to a local before testing it.
	 */
	private volatile Bitmap banner;
	/**
	 * Read and written only inside synchronized code, which is what orders MyDestroy against the
	 * end of load.
	 */
	private boolean isDestroyed = false;

	public EltarexAdNetWork(Context con, Handler _hanError, String _name, String no, String lang) {
		super(con);
		hanError = _hanError;
		name = _name;
		// c: a random whole number, t: the request time in ms; both keep caches from serving an
		// old banner, and the redirect carries the same values.
		int c = Globals.randomNum(100000);
		String t = String.valueOf(System.currentTimeMillis());
		bannerUrl = String.format(EltarexAdDefUnity.EltarexAdNetwork_URL, no, lang, c, t);
		redirectUrl = String.format(EltarexAdDefUnity.EltarexAdNetwork_URLRD, no, lang, c, t);
		// Kept as a field so that MyDestroy can abort a request that is still running.
		request = new HttpGet(bannerUrl);
		thread = new Thread(new Runnable() {
			@Override
			public void run() {
				load();
			}
		});
		thread.start();
	}

	private void load() {
		Bitmap bmp = null;
		try {
			HttpClient cli = new DefaultHttpClient();
			HttpConnectionParams.setConnectionTimeout(cli.getParams(), 10000);
			HttpConnectionParams.setSoTimeout(cli.getParams(), 10000);
			HttpResponse res = cli.execute(request);
			// A status other than 200 leaves bmp null, and so does a body BitmapFactory can't
			// decode; both take the failure path below.
			if (res.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				byte[] data = EntityUtils.toByteArray(res.getEntity());
				bmp = BitmapFactory.decodeByteArray(data, 0, data.length);
			}
		} catch (Exception e) {
			EltarexAdUnity.MyLog("  [ANW] *** Banner Exception! err=" + e.toString());
		}
		synchronized (this) {
			// If MyDestroy ran first, nothing is sent. If this block ran first, MyDestroy removes
			// the queued message instead.
			if (isDestroyed) return;
			if (bmp == null) {
				Message msg = new Message();
				msg.obj = name;
				hanError.sendMessage(msg);
			} else {
				banner = bmp;
				// postInvalidate, not invalidate, because this runs off the UI thread.
				postInvalidate();
			}
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Bitmap bmp = banner;
		// A null source rect draws the whole bitmap, scaled to the view's current size.
		if (bmp != null) canvas.drawBitmap(bmp, null, new Rect(0, 0, getWidth(), getHeight()), null);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(redirectUrl)));
		}
		// Every event is consumed so the view keeps getting the gesture, but only ACTION_DOWN
		// opens the browser.
		return true;
	}

	/** 終了: the load is aborted, and its result, even a failure already sent, is dropped. */
	public synchronized void MyDestroy() {
		isDestroyed = true;
		request.abort();
		// new Message() leaves what at 0, and removeMessages matches the obj by identity, which is
		// the same name reference load sent.
		hanError.removeMessages(0, name);
		banner = null;
	}
}
