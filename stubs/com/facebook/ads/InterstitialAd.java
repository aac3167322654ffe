// Stand-in for the Facebook Audience Network SDK (an ad service, not rebuilt here): an
// interstitial whose load, with no ad network to reach, fails as the real one does offline:
// its listener's onError runs on the main thread.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd implements Ad {
    private InterstitialAdListener listener;

    public InterstitialAd(Context context, String placementId) {
    }

    public void setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onError(InterstitialAd.this, new AdError(1000, "Network Error"));
                }
            }
        });
    }

    public void show() {
    }

    public void destroy() {
        listener = null;
    }
}
