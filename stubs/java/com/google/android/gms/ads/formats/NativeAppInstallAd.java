// Stand-in for the AdMob SDK's NativeAppInstallAd (the ad service is not rebuilt): the assets the
// app reads; no instance is ever delivered.
package com.google.android.gms.ads.formats;

import java.util.List;

public abstract class NativeAppInstallAd extends NativeAd {

    public abstract CharSequence getHeadline();

    public abstract CharSequence getBody();

    public abstract CharSequence getCallToAction();

    public abstract Image getIcon();

    public abstract List<Image> getImages();

    public abstract CharSequence getPrice();

    public abstract CharSequence getStore();

    public abstract Double getStarRating();

    public interface OnAppInstallAdLoadedListener {

        void onAppInstallAdLoaded(NativeAppInstallAd ad);
    }
}
