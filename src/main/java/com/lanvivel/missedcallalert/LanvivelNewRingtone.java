package com.lanvivel.missedcallalert;

import android.app.Service;
import android.content.Context;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.app.ServiceCompat;

import com.lanvivel.missedcallalert.lib.Lanvivel2RingtoneManager;

/**
 * The alert's sound, vibration, torch blinking and notification. With a service, the notification
 * is its foreground notification.
 */
public class LanvivelNewRingtone
{
    final String TAG = "LanvivelNewRingtone";

    private final long[] VIBRATE_PATTERN = { 0, 1000, 1000 };  // off, on, off (ms), repeated from index 0
    private final int    FLASH_BLINK_MSEC = 500;

    private Context  mContext;
    private int      mNotificationId;
    private Service  mService;
    private String   mTag;

    private Lanvivel2RingtoneManager mRingtoneManager = new Lanvivel2RingtoneManager();
    private AudioManager  mAudioManager;
    private Vibrator      mVibrator;
    private CameraManager mCameraManager;
    private Handler       mHandler = new Handler(Looper.getMainLooper());

    private boolean mRing = false;
    private String  mRingtoneUri = null;
    private boolean mTorchOn = false;
    private String  mTorchCameraId = null;
    private int     mSavedRingerMode = -1;  // -1: ringer mode not changed

    public LanvivelNewRingtone(Context context, int notificationId, Service service, String tag)
    {
        mContext = context;
        mNotificationId = notificationId;
        mService = service;
        mTag = tag;
        mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        mVibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        mCameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
    }

    public void create(NotificationCompat.Builder builder)
    {
        Log.d(TAG, mTag + ">create()");
        // A service started with startForegroundService must call startForeground.
        if(mService != null)
            mService.startForeground(mNotificationId, builder.build());
        else
            NotificationManagerCompat.from(mContext).notify(mNotificationId, builder.build());
    }

    // increasePercent 0 (smart alert off) plays at the limit. repeat is the number of plays of a
    // looping ringtone, 0 until stopped.
    public void play(int increasePercent, int volumeLimitPercent, NotificationCompat.Builder builder, String ringtoneUri, int ringtoneType,
                     boolean ring, boolean vibrate, boolean flash, boolean ignoreSilent, final long repeat)
    {
        Log.d(TAG, mTag + ">play(): increase=" + increasePercent + ", limit=" + volumeLimitPercent + ", type=" + ringtoneType
                + ", ring=" + ring + ", vibrate=" + vibrate + ", flash=" + flash + ", ignoreSilent=" + ignoreSilent + ", repeat=" + repeat);
        stop();

        if(builder != null)
            NotificationManagerCompat.from(mContext).notify(mNotificationId, builder.build());

        int ringerMode = mAudioManager.getRingerMode();
        if(ignoreSilent && ringerMode != AudioManager.RINGER_MODE_NORMAL)
        {
            mSavedRingerMode = ringerMode;
            mAudioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        }

        mRing = ring;
        if(ring)
        {
            mRingtoneUri = (ringtoneUri != null) ? ringtoneUri : RingtoneManager.getDefaultUri(ringtoneType).toString();
            int volume = (increasePercent == 0) ? volumeLimitPercent : Math.min(increasePercent, volumeLimitPercent);
            mRingtoneManager.play(mContext, volume, mRingtoneUri);

            // A ringtone loops: it is played again at its end. A notification sound plays once
            // (MissedCallService replays it on its ticks).
            final long duration = (ringtoneType != RingtoneManager.TYPE_NOTIFICATION) ? getDurationMsec(Uri.parse(mRingtoneUri)) : 0;
            if(duration > 0)
            {
                mHandler.postDelayed(new Runnable()
                {
                    long mPlays = 1;

                    @Override
                    public void run()
                    {
                        if(repeat != 0 && mPlays >= repeat)
                            return;
                        mPlays++;
                        replay(0);
                        mHandler.postDelayed(this, duration);
                    }
                }, duration);
            }
        }

        if(vibrate)
            mVibrator.vibrate(VIBRATE_PATTERN, 0);

        mTorchCameraId = flash ? getTorchCameraId() : null;
        if(mTorchCameraId != null)
        {
            mHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    setTorch(!mTorchOn);
                    mHandler.postDelayed(this, FLASH_BLINK_MSEC);
                }
            });
        }
    }

    // Plays the ringtone again from its start; volumePercent 0 keeps the current volume.
    public void replay(int volumePercent)
    {
        if(!mRing)
            return;
        mRingtoneManager.stop(mContext, false);
        mRingtoneManager.play(mContext, volumePercent, mRingtoneUri);
    }

    public void stop()
    {
        Log.d(TAG, mTag + ">stop()");
        mHandler.removeCallbacksAndMessages(null);
        mRing = false;
        mRingtoneManager.stop(mContext, true);
        mVibrator.cancel();
        if(mTorchOn)
            setTorch(false);
        if(mSavedRingerMode != -1)
        {
            mAudioManager.setRingerMode(mSavedRingerMode);
            mSavedRingerMode = -1;
        }
    }

    public void destroy()
    {
        Log.d(TAG, mTag + ">destroy()");
        stop();
        if(mService != null)
            ServiceCompat.stopForeground(mService, ServiceCompat.STOP_FOREGROUND_REMOVE);
        NotificationManagerCompat.from(mContext).cancel(mNotificationId);
    }

    private long getDurationMsec(Uri uri)
    {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try
        {
            retriever.setDataSource(mContext, uri);
            return Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        }
        catch(Exception e)
        {
            // Without a duration the ringtone plays once.
            Log.e(TAG, mTag + ">getDurationMsec(): " + e);
            return 0;
        }
        finally
        {
            try { retriever.release(); } catch(Exception e) { Log.e(TAG, mTag + ">getDurationMsec(): " + e); }
        }
    }

    private String getTorchCameraId()
    {
        try
        {
            for(String id : mCameraManager.getCameraIdList())
            {
                if(Boolean.TRUE.equals(mCameraManager.getCameraCharacteristics(id).get(CameraCharacteristics.FLASH_INFO_AVAILABLE)))
                    return id;
            }
        }
        catch(Exception e)
        {
            Log.e(TAG, mTag + ">getTorchCameraId(): " + e);
        }
        return null;
    }

    private void setTorch(boolean on)
    {
        mTorchOn = on;
        try
        {
            mCameraManager.setTorchMode(mTorchCameraId, on);
        }
        catch(Exception e)
        {
            Log.e(TAG, mTag + ">setTorch(): " + e);
        }
    }
}
