// Stand-in for the Facebook Audience Network SDK listener (ad services are not rebuilt here).
package com.facebook.ads;

public interface InterstitialAdListener {

    /**
     * The SDK's listener also has error, click and display callbacks.
     */
    void onAdLoaded(InterstitialAd ad);
}
