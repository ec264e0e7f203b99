/*
 * Wraps the banner AdView from the activity layout and forwards lifecycle calls to it. create
 * loads an ad and installs a listener, and when an ad is opened it stores an expiry time one day
 * ahead, then calls the abstract onMyAdOpended hook. resume, pause and destroy do nothing before
 * create or after destroy, because mAdView is null then. create needs the content view to be set
 * already, and destroy should come last.
 */
package com.lanvivel.missedcallalert;

import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public abstract class MyAdView
{
    private final String TAG = "MyAdView";
    /**
     * 24*60*60*1000 = 86,400,000 ms, small enough for the int arithmetic before it is widened to
     * long.
     */
    private final long FREE_AD_DAY_MSEC = 24*60*60*1000;      // 무료 광고 기간 밀리세컨드
    private AppCompatActivity mActivity;
    private AdView mAdView = null;

    // 생성자
    public MyAdView(AppCompatActivity activity)
    {
        mActivity = activity;
    }

    public void create()
    {
        Log.d(TAG, "create() ...");

        // 배너 광고 일단 무조건 열어본다.
        {
            // Place in an xml
            {
                // The layout must contain R.id.adView, because loadAd below is called on the
                // result without a null check.
                mAdView = mActivity.findViewById(R.id.adView);
            }

            // Create an ad request
            AdRequest adRequest;
            if( Application.isDebugMode(mActivity) )
            {
                adRequest = new AdRequest.Builder()
                        .build();
            }
            else
            {
                adRequest = new AdRequest.Builder()
                        .build();
            }

            // Start loading the ad.
            mAdView.loadAd(adRequest);

            // AdView listener
            mAdView.setAdListener(new AdListener()
            {
                @Override
                public void onAdLoaded()
                {
                    Log.e(TAG, "onAdLoaded() ...");
                }

                @Override
                public void onAdClicked()
                {
                    Log.d(TAG, "onAdClicked() ...");
                }

                @Override
                public void onAdImpression()
                {
                    Log.d(TAG, "onAdImpression() ...");
                }

                @Override
                public void onAdOpened()
                {
                    Log.d(TAG, "onAdOpened() ...");

                    // 광고가열린 현재 시간
                    long currentMsec = System.currentTimeMillis();

                    // 광고가열린상태의 무효화 만료일시
                    long adViewTouchTimeExpiredMsec = currentMsec + FREE_AD_DAY_MSEC;

                    // Stores the expiry time, not the opening time; an ad opened at T ms stores T
                    // + 86,400,000.
                    L.Pref.putLong(mActivity, Str.prefAdViewTouchTime, adViewTouchTimeExpiredMsec);

					// 로그 출력
                    Log.d(TAG, "onAdOpened(): currentTime " + L.Time.dateTime4Display(currentMsec));
                    Log.d(TAG, "onAdOpened(): adViewTouchTime " + L.Time.dateTime4Display(adViewTouchTimeExpiredMsec));

                    // onAdOpened 이벤트 콜백 함수 호출
                    onMyAdOpended();
                }

                @Override
                public void onAdClosed()
                {
                    Log.d(TAG, "onAdClosed() ...");
                }
            });

        }
        // end 배너 광고 일단 무조건 열어본다.
    }

    // resume
    public void resume()
    {
        if( mAdView == null )
        {
            return;
        }

        // Resume the AdView.
        mAdView.resume();
    }

    // pause, 모든뷰 remove 는 destroy 에서
    public void pause()
    {
        if( mAdView == null )
        {
            return;
        }

        // AdWiew.pause
        mAdView.pause();
    }

    // destroy
    public void destroy()
    {
        // mAdView is null before create and after an earlier destroy, so those calls return here.
        if( mAdView == null )
        {
            return;
        }

        // AdView 하위뷰 제거 후 destroy
        mAdView.removeAllViews();

        mAdView.destroy();
        // Cleared so that later resume, pause and destroy calls become no-ops.
        mAdView = null;
    }


    /**
     * Subclass hook, called only after the expiry time has been stored.
     */
    public abstract void onMyAdOpended();
}
