// Stand-in for Google's ads SDK (not served here; ad services are not rebuilt): a request carries
// nothing and no server is contacted.
package com.google.android.gms.ads;

public class AdRequest {
    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
