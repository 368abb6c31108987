// Stand-in for the AdMob SDK's NativeAd (the ad service is not rebuilt): the image type the ad
// views read.
package com.google.android.gms.ads.formats;

import android.graphics.drawable.Drawable;

public abstract class NativeAd {

    public abstract static class Image {

        public abstract Drawable getDrawable();
    }
}
