// Stand-in for the Google Mobile Ads SDK's AdRequest: a plain replacement so the SDK's code runs here (see README.md).
package com.google.android.gms.ads;

public class AdRequest {

    private AdRequest() {
    }

    public static class Builder {
        public Builder() {
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
