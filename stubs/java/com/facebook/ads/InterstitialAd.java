// Stand-in for the Facebook Audience Network SDK interstitial (ad services are not rebuilt here):
// every load fills at once, and show() opens a plain dialog that names its placement.
package com.facebook.ads;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

public class InterstitialAd {

    private final Context context;
    private final String placementId;
    private InterstitialAdListener adListener;

    public InterstitialAd(Context context, String placementId) {
        this.context = context;
        this.placementId = placementId;
    }

    public void setAdListener(InterstitialAdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd() {
        // Calls back before returning; the SDK loads over the network and may call onError
        // instead.
        adListener.onAdLoaded(this);
    }

    public void show() {
        TextView text = new TextView(context);
        text.setText("Facebook interstitial " + placementId);
        Dialog dialog = new Dialog(context);
        dialog.setContentView(text);
        dialog.show();
    }
}
