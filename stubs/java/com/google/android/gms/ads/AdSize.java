// Stand-in for the AdMob SDK class of this name (ad services are not rebuilt here): the banner sizes.
package com.google.android.gms.ads;

/**
 * Holds heights only; the SDK's sizes also carry widths.
 */
public final class AdSize {

    public static final AdSize BANNER = new AdSize(50);
    public static final AdSize SMART_BANNER = new AdSize(-2);

    final int heightDp;

    private AdSize(int heightDp) {
        this.heightDp = heightDp;
    }
}
