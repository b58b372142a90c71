// Stand-in for the Facebook Audience Network SDK banner (ad services are not rebuilt here): once
// loaded it shows a plain box that names its placement.
package com.facebook.ads;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;

public class AdView extends TextView {

    private final String placementId;

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
        this.placementId = placementId;
        setMinHeight((int) (adSize.heightDp * getResources().getDisplayMetrics().density));
    }

    /**
     * Fetches nothing, unlike the SDK's loadAd, which requests an ad over the network.
     */
    public void loadAd() {
        setBackgroundColor(Color.rgb(187, 222, 251));
        setTextColor(Color.BLACK);
        setText("Facebook banner " + placementId);
    }
}
