// Stand-in for the ad service's banner view: play-services-ads is not served and the ad service is
// not rebuilt. It is a plain View, so layouts hold it, and it loads and shows no ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest request) {
    }
}
