// Stand-in for the AdMob SDK's AdSize (the ad service is not rebuilt): the smart banner is 50 dp
// high.
package com.google.android.gms.ads;

import android.content.Context;

public class AdSize {

    public static final AdSize SMART_BANNER = new AdSize(50);

    private final int heightInDp;

    private AdSize(int heightInDp) {
        this.heightInDp = heightInDp;
    }

    public int getHeightInPixels(Context context) {
        return Math.round(heightInDp * context.getResources().getDisplayMetrics().density);
    }
}
