// Stand-in for the AdMob SDK class of this name (ad services are not rebuilt here).
package com.google.android.gms.ads;

/**
 * The SDK class also has failure, open and close callbacks.
 */
public abstract class AdListener {

    public void onAdLoaded() {
    }
}
