// Stand-in for the AdMob SDK class of this name (ad services are not rebuilt here): an empty request.
package com.google.android.gms.ads;

public final class AdRequest {

    /**
     * Has no setters, unlike the SDK builder, which takes keywords and test devices.
     */
    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
