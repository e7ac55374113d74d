// Stand-in for the ad service's SDK, which is not rebuilt here: the one event the app listens to.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdClosed() {
    }
}
