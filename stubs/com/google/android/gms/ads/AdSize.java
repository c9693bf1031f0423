// Stand-in for the ad service's banner sizes, in density-independent units. Only the members this
// app calls.
package com.google.android.gms.ads;

import android.content.Context;

public class AdSize {
    /** Full width, height chosen by the service. */
    public static final AdSize SMART_BANNER = new AdSize(-1, -2);

    private final int width;
    private final int height;

    private AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /** An anchored banner as wide as the given width, the service choosing its height. */
    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        return new AdSize(width, -2);
    }

    @Override
    public String toString() {
        return width + "x" + height;
    }
}
