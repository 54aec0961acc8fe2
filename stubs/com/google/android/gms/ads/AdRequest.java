// Stand-in for the ad service's request: play-services-ads is not served and the ad service is not
// rebuilt. It carries nothing.
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
