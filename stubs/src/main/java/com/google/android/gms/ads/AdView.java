// Stand-in for the AdMob SDK's AdView, which no registry here serves. There is no ad network:
// loadAd reports onAdLoaded to the listener, and the view is a plain grey bar.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

public class AdView extends View {
	private AdSize adSize;
	private AdListener adListener;

	public AdView(Context context) {
		super(context);
		setBackgroundColor(Color.LTGRAY);
	}

	public void setAdSize(AdSize size) {
		adSize = size;
	}

	/**
	 * The id is ignored in this stub; the SDK's AdView stores it and loadAd needs it.
	 */
	public void setAdUnitId(String id) {
	}

	public void setAdListener(AdListener listener) {
		adListener = listener;
	}

	public void loadAd(AdRequest request) {
		if (adListener != null) adListener.onAdLoaded();
	}

	public void resume() {
	}

	public void pause() {
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The banner takes the width it is given and adSize's height.
		float density = getResources().getDisplayMetrics().density;
		setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), (int) (adSize.heightDp * density + 0.5f));
	}
}
