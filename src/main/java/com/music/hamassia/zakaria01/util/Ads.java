/*
 * Wraps the AdMob and Facebook SDKs for one activity. The banner methods add a new ad view to the
 * given container and start its load. The interstitial methods load an ad and show it from the
 * loaded callback. Every call builds a new ad object, so calling a banner method twice adds two
 * views to the container unless the caller clears it first. Nothing is cached or retried, and a
 * failed load shows nothing.
 */
package com.music.hamassia.zakaria01.util;

import android.app.Activity;
import android.view.ViewGroup;

import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

/**
 * Loads the AdMob and Facebook banners into a container, and their interstitials, which show as
 * soon as they are loaded.
 */
public class Ads {

    private final Activity activity;

    public Ads(Activity activity) {
        this.activity = activity;
    }

    public void loadBannerAdmob(ViewGroup container, String adUnitId, String size) {
        AdView adView = new AdView(activity);
        // Only the exact string smart picks SMART_BANNER; any other value gives the standard
        // BANNER, and a null size throws.
        adView.setAdSize(size.equals("smart") ? AdSize.SMART_BANNER : AdSize.BANNER);
        adView.setAdUnitId(adUnitId);
        // Fills the container's width and wraps the ad's height.
        container.addView(adView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        adView.loadAd(new AdRequest.Builder().build());
    }

    public void loadBannerFacebook(ViewGroup container, String placementId) {
        com.facebook.ads.AdView adView = new com.facebook.ads.AdView(activity, placementId, com.facebook.ads.AdSize.BANNER_HEIGHT_50);
        container.addView(adView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        adView.loadAd();
    }

    public void loadInterstitialAdmob(String adUnitId) {
        // Declared final so the anonymous listener can call show on it.
        final InterstitialAd interstitial = new InterstitialAd(activity);
        interstitial.setAdUnitId(adUnitId);
        interstitial.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                interstitial.show();
            }
        });
        interstitial.loadAd(new AdRequest.Builder().build());
    }

    public void loadInterstitialFacebook(String placementId) {
        com.facebook.ads.InterstitialAd interstitial = new com.facebook.ads.InterstitialAd(activity, placementId);
        interstitial.setAdListener(new InterstitialAdListener() {
            @Override
            public void onAdLoaded(com.facebook.ads.InterstitialAd ad) {
                // Shows the ad handed to the callback, so no outer reference is needed.
                ad.show();
            }
        });
        interstitial.loadAd();
    }
}
