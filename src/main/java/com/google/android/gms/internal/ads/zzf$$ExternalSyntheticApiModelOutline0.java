/*
 * Collects static factories that each construct a new Android media object: builders for
 * media-capability descriptions and playback metrics events, plus a codec crypto pattern. They
 * share no state, so calls can come in any order.
 */
package com.google.android.gms.internal.ads;

import android.media.ApplicationMediaCapabilities;
import android.media.MediaCodec;
import android.media.metrics.NetworkEvent;
import android.media.metrics.PlaybackErrorEvent;
import android.media.metrics.PlaybackMetrics;
import android.media.metrics.PlaybackStateEvent;
import android.media.metrics.TrackChangeEvent;

public final class zzf$$ExternalSyntheticApiModelOutline0 {
    public static ApplicationMediaCapabilities.Builder m() {
        return new ApplicationMediaCapabilities.Builder();
    }

    /**
     * Both counts go straight to the pattern constructor, encrypt count first, so m(1, 9)
     * describes one encrypted block followed by nine skipped ones.
     */
    public static MediaCodec.CryptoInfo.Pattern m(int blocksToEncrypt, int blocksToSkip) {
        return new MediaCodec.CryptoInfo.Pattern(blocksToEncrypt, blocksToSkip);
    }

    public static NetworkEvent.Builder m_2() {
        return new NetworkEvent.Builder();
    }

    public static PlaybackErrorEvent.Builder m_3() {
        return new PlaybackErrorEvent.Builder();
    }

    public static PlaybackMetrics.Builder m_4() {
        return new PlaybackMetrics.Builder();
    }

    public static PlaybackStateEvent.Builder m_5() {
        return new PlaybackStateEvent.Builder();
    }

    /**
     * Unlike the other builders, this one needs the track type at construction, which picks this
     * single-int overload of m.
     */
    public static TrackChangeEvent.Builder m(int trackType) {
        return new TrackChangeEvent.Builder(trackType);
    }

    public static void m_6() {
    }
}
