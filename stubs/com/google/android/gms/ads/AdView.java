// Stand-in for Google Mobile Ads (com.google.android.gms.ads), which no registry here serves.
// Written from MyAdView and the layouts; it shows no ad. A tap on it tells the listener
// onAdClicked and onAdOpened, as a real ad does when opened.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class AdView extends FrameLayout
{
    private AdRequest  mAdRequest = null;
    private AdListener mAdListener = null;
    private boolean    mPaused = false;

    public AdView(Context context)
    {
        super(context);
        init();
    }

    public AdView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }

    private void init()
    {
        setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if(mAdRequest == null || mAdListener == null || mPaused)
                    return;
                mAdListener.onAdClicked();
                mAdListener.onAdOpened();
            }
        });
    }

    public void loadAd(AdRequest adRequest)
    {
        mAdRequest = adRequest;
    }

    public void setAdListener(AdListener adListener)
    {
        mAdListener = adListener;
    }

    public void resume()
    {
        mPaused = false;
    }

    public void pause()
    {
        mPaused = true;
    }

    public void destroy()
    {
        mAdRequest = null;
        mAdListener = null;
    }
}
