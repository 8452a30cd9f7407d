// Stand-in for the AdMob SDK's AdSize, which no registry here serves.
package com.google.android.gms.ads;

public class AdSize {
	/**
	 * Always 50 dp in this stub, unlike the SDK, where it follows screen height.
	 */
	public static final AdSize SMART_BANNER = new AdSize(50);

	final int heightDp;

	private AdSize(int heightDp) {
		this.heightDp = heightDp;
	}
}
