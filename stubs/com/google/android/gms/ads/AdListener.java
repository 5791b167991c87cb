// Stand-in for the ad service's AdListener (the ad service is not served): the calls an ad
// makes when it has loaded or has been closed.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdClosed() {
    }
}
