// Stand-in for the AdMob SDK banner (ad services are not rebuilt here): once loaded it shows a
// plain box that names its ad unit.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;

public class AdView extends TextView {

    private String adUnitId;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        setMinHeight(adSize.heightDp > 0 ? (int) (adSize.heightDp * getResources().getDisplayMetrics().density) : 0);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /**
     * Ignores the request and fetches nothing, unlike the SDK, which loads an ad.
     */
    public void loadAd(AdRequest request) {
        setBackgroundColor(Color.rgb(255, 236, 179));
        setTextColor(Color.BLACK);
        setText("AdMob banner " + adUnitId);
    }
}
