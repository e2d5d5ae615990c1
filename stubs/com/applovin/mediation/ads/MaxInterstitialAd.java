package com.applovin.mediation.ads;

import android.app.Activity;

/**
 * Stand-in for the AppLovin interstitial ad service, which is not rebuilt here: it loads
 * nothing and never has an ad ready.
 */
public class MaxInterstitialAd {

    public MaxInterstitialAd(String adUnitId, Activity activity) {
    }

    public void loadAd() {
    }

    public boolean isReady() {
        return false;
    }

    public void showAd() {
    }
}
