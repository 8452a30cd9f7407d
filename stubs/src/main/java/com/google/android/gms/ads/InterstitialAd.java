// Stand-in for the AdMob SDK's InterstitialAd, which no registry here serves. Only a field names
// it, so it is a bare type.
package com.google.android.gms.ads;

/**
 * Empty here, unlike the SDK class, which loads and shows ads.
 */
public class InterstitialAd {
}
