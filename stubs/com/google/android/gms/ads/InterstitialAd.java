// Stand-in for the ad service's full-screen ad (not served here). There is no ad server: nothing
// ever loads, isLoaded() is false, and every screen goes straight on.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void loadAd(AdRequest request) {
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }

    public void setAdListener(AdListener listener) {
    }
}
