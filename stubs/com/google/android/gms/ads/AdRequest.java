// Stand-in for Google Mobile Ads (com.google.android.gms.ads), which no registry here serves.
// Written from MyAdView: a request with nothing in it.
package com.google.android.gms.ads;

public class AdRequest
{
    private AdRequest()
    {
    }

    public static class Builder
    {
        public AdRequest build()
        {
            return new AdRequest();
        }
    }
}
