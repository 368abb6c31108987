// Stand-in for the AdMob SDK's AdLoader (the ad service is not rebuilt): no native ad is ever
// delivered, so the listeners are kept but never called.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;

public class AdLoader {

    public void loadAd(AdRequest request) {
    }

    public static class Builder {

        public Builder(Context context, String adUnitId) {
        }

        public Builder forAppInstallAd(NativeAppInstallAd.OnAppInstallAdLoadedListener listener) {
            return this;
        }

        public Builder forContentAd(NativeContentAd.OnContentAdLoadedListener listener) {
            return this;
        }

        public AdLoader build() {
            return new AdLoader();
        }
    }
}
