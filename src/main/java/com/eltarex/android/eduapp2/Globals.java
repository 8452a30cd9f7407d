package com.eltarex.android.eduapp2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;

import java.util.Random;

/**
 * Static helpers shared by all objects, using one random generator seeded from the clock.
 */
public class Globals {
	//ログ出力フラグ
	public static final boolean _isLog = false;

	//FPS
	public static final int _FPS = 50;

	//基準となる画面幅
	public static final int _baseWidthX  = 640;
	
	//座標移動間隔（ミリ秒）
	public static final int _MoveMillSecond  = 20;

	//乱数ジェネレータ
	public final static Random rand = new Random(
		System.currentTimeMillis()
	);

	/**
	 * ログ出力（何もしない）
	 * @param str 出力文字列
	 */
	public static void log(String str) {
	}

	/**
	 * ランダムで真偽を返します
	 * @return 真偽値
	 */
	public static boolean randomTF() {
		return rand.nextBoolean();
	}

	/**
	 * ランダムで数値を返します
	 * @param num 上限値
	 * @return ランダムな数値
	 */
	public static int randomNum(int num) {
		// Returns 0 to num-1. num must be positive or Random throws IllegalArgumentException.
		return rand.nextInt(num);
	}

	/**
	 * ランダムで数値を返します(float)
	 * @param num 上限値(正負両方)
	 * @return ランダムな数値
	 */
	public static float randomFloat(int num) {
		// The magnitude is below num and the sign is chosen separately, so the result lies between
		// -num and num.
		float ret = num * rand.nextFloat();
		return (rand.nextBoolean() ? 1 : -1) * ret;
	}

	/**
	 * plus/minusをランダムで返す
	 * @return 1か-1
	 */
	public static int randomPM() {
		return (rand.nextBoolean() ? 1 : -1);
	}
	
	/**
	 * リソースからBitmapを取得して、サイズを調整して返します
	 * @param con コンテキスト
	 * @param res リソースID
	 * @param displayRatio 拡大・縮小率
	 * @return Bitmapオブジェクト
	 */
	public static Bitmap getBitmapOptSize(Context con, int res, float displayRatio) {
		// The decoded original is recycled after scaling, so only the returned bitmap may be
		// drawn. At the same size createScaledBitmap returns the original itself, which is kept.
		Bitmap bmpB = BitmapFactory.decodeResource(con.getResources(), res);
		int bX = (int)(bmpB.getWidth() * displayRatio);
		int bY = (int)(bmpB.getHeight() * displayRatio);
		Bitmap bmp = Bitmap.createScaledBitmap(bmpB, bX, bY, true);
		if (bmp != bmpB) bmpB.recycle();
		return bmp;
	}

	/**
	 * The rectangle is centred on (ctrX, ctrY); w2 and h2 are half sizes.
	 */
	public static Rect getDstFromCM(int ctrX, int ctrY, MyBitmap bmp) {
		return new Rect(ctrX - bmp.w2, ctrY - bmp.h2, ctrX + bmp.w2, ctrY + bmp.h2);
	}

	/**
	 * Here the right edge is fixed at rightX and the rectangle is centred vertically on ctrY.
	 */
	public static Rect getDstFromRM(int rightX, int ctrY, MyBitmap bmp) {
		return new Rect(rightX - bmp.w, ctrY - bmp.h2, rightX, ctrY + bmp.h2);
	}

	/**
	 * Here the rectangle is centred horizontally and its bottom edge sits on bottomY.
	 */
	public static Rect getDstFromCB(int ctrX, int bottomY, MyBitmap bmp) {
		return new Rect(ctrX - bmp.w2, bottomY - bmp.h, ctrX + bmp.w2, bottomY);
	}

	/**
	 * degree -> radian（float精度の係数）
	 */
	public static double degToRad(double degree) {
		return 0.01745329238474369 * degree;
	}

	/**
	 * radian -> degree（float精度の係数）
	 */
	public static double radToDeg(double radian) {
		return 57.295780181884766 * radian;
	}

	/**
	 * 2点間距離
	 */
	public static float distance(float x1, float y1, float x2, float y2) {
		return (float) Math.sqrt(squareDistance(x1, y1, x2, y2));
	}

	/**
	 * 2点間距離の平方
	 */
	public static float squareDistance(float x1, float y1, float x2, float y2) {
		return (x2 - x1) * (x2 - x1) + (y2 - y1) * (y2 - y1);
	}

}
