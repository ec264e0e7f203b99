package com.lanvivel.missedcallalert.lib;

import android.content.Context;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;

/**
 * Plays the ringtone on the ring stream and sets that stream's volume as a percentage, remembering
 * the earlier volume so stop() can put it back. mPlayFlag pairs each play() with a stop(): a
 * second play(), or a stop() without play(), returns -1 and changes nothing. When the no-argument
 * constructor was used, the AudioManager and default ringtone load lazily on the first call.
 */
public class Lanvivel2RingtoneManager {
	private AudioManager mAudioManager = null;
	private Ringtone mRingtone = null;
	private int mRingtoneMaxVolume = 0;
	/**
	 * -1 means no saved volume; otherwise it holds the ring volume from before the first play()
	 * that has not yet been restored.
	 */
	private int mRingtoneSaveVolume = -1;
	private boolean mPlayFlag = false;
	
	public Lanvivel2RingtoneManager() {
		
	}

	public Lanvivel2RingtoneManager( Context context ) {
		internal_initialize( context );
	}
	
	void internal_initialize( Context context ) {
		mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		// The default ringtone. play() replaces it when given a URI, and the replacement stays for
		// later plays without one.
		mRingtone = RingtoneManager.getRingtone(context, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE));
		mRingtoneMaxVolume = mAudioManager.getStreamMaxVolume( AudioManager.STREAM_RING );
	}
		
	public int play( Context context, int volume, String ringtoneUriString ) {
		if( mAudioManager == null ) {
			internal_initialize(context);
		}
		if( mPlayFlag == true ) {
			return -1;
		}
		mPlayFlag = true;

		// Saves only when nothing is saved, so after a stop() without restore, the next play()
		// keeps the older, original volume.
		saveRingtoneVolume();
		// Zero or a negative volume leaves the current level alone.
		if( volume > 0 ) {
			setVolume(context, volume);
		}
		
		if( ringtoneUriString != null ) {
			mRingtone = RingtoneManager.getRingtone(context, Uri.parse(ringtoneUriString));
		}

		if( mRingtone != null ) {
			mRingtone.play();
		}
		return 0;
	}
	
	public int stop( Context context, boolean restoreVolumeFlag ) {
		if( mAudioManager == null ) {
			internal_initialize(context);
		}
		if( mPlayFlag == false ) {
			return -1;
		}
		mPlayFlag = false;

		if( mRingtone != null ) {
			mRingtone.stop();
		}
		if( restoreVolumeFlag == true ) {
			restoreRingtoneVolume();
		}
		return 0;
	}
		
	public int setVolume( Context context, int percentVolume ) {
		if( mAudioManager == null ) {
			internal_initialize(context);
		}
		// Converts percent to stream steps, rounding half up. Example: with a maximum of 7, 50
		// gives 3.5 + 0.5 = 4, and 30 gives 2.1 + 0.5 = 2.6, truncated to 2.
		int realVolume = (int) (percentVolume/100.0 * mRingtoneMaxVolume + 0.5);			
		mAudioManager.setStreamVolume(AudioManager.STREAM_RING, realVolume, 0);
		return realVolume;
	}	

	public boolean isPlaying( Context context ) {
		if( mAudioManager == null ) {
			internal_initialize(context);
		}
		// Reports the play/stop pairing, not whether sound is still audible; it stays true after
		// the ringtone ends on its own, until stop() is called.
		return mPlayFlag;
	}
	
	private void saveRingtoneVolume() {
		if( mRingtoneSaveVolume != -1 ) {
			return;
		}
		
		mRingtoneSaveVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_RING);
	}

	private void restoreRingtoneVolume() {
		if( mRingtoneSaveVolume == -1 ) {
			return;
		}
		
		mAudioManager.setStreamVolume(AudioManager.STREAM_RING, mRingtoneSaveVolume, 0);
		mRingtoneSaveVolume = -1;
	}
}
