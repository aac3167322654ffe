// Stand-in for the StartApp SDK (an ad service, not rebuilt here): with no ad network to reach,
// there is no ad to load or show.
package com.startapp.android.publish;

import android.content.Context;

public class StartAppAd {
    public StartAppAd(Context context) {
    }

    public void loadAd() {
    }

    public void showAd() {
    }
}
