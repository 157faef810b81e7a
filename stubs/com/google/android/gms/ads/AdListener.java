// Stand-in for the ad service's AdListener (not served here). No ad ever loads, so no callback is
// ever made by the stand-ins.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() {
    }
}
