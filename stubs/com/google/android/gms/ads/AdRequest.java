// Stand-in for the ad service's AdRequest (not served here): there is no ad server, so a request
// carries nothing.
package com.google.android.gms.ads;

public class AdRequest {
}
