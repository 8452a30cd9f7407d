/*
 * Loads a bitmap resource scaled by displayRatio through Globals, and caches its size, half size
 * and full source Rect for drawing.
 */
package com.eltarex.android.eduapp2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;

public class MyBitmap {
	Bitmap bmp;
	Rect src;
	int w, h,w2,h2;
	float displayRatio;
	
	public MyBitmap(Context con, int res, float displayRatio) {
		bmp = Globals.getBitmapOptSize(con, res, displayRatio);
		w = bmp.getWidth();
		h = bmp.getHeight();
		src = new Rect(0,0,w,h);
		w2 = w/2;
		h2 = h/2;
	}
}
