// Stand-in for Google Mobile Ads (com.google.android.gms.ads), which no registry here serves.
// Written from MyAdView: the callbacks it overrides, empty until overridden.
package com.google.android.gms.ads;

public abstract class AdListener
{
    public void onAdLoaded()
    {
    }

    public void onAdClicked()
    {
    }

    public void onAdImpression()
    {
    }

    public void onAdOpened()
    {
    }

    public void onAdClosed()
    {
    }
}
