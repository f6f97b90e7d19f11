/*
 * Stand-in for Google Mobile Ads' AdRequest (an ad service, not served here). See README.
 */
package com.google.android.gms.ads;

public class AdRequest {
    /** The code a load gets when the service has no ad to give. */
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
