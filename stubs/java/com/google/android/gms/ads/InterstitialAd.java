// Stand-in for the AdMob SDK interstitial (ad services are not rebuilt here): every load fills at
// once, and show() opens a plain dialog that names its ad unit.
package com.google.android.gms.ads;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

/**
 * loadAd ignores its AdRequest and calls back synchronously, unlike AdMob, which fetches an ad
 * with it asynchronously.
 */
public class InterstitialAd {

    private final Context context;
    private String adUnitId;
    private AdListener adListener;

    public InterstitialAd(Context context) {
        this.context = context;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest request) {
        adListener.onAdLoaded();
    }

    public void show() {
        TextView text = new TextView(context);
        text.setText("AdMob interstitial " + adUnitId);
        Dialog dialog = new Dialog(context);
        dialog.setContentView(text);
        dialog.show();
    }
}
