package com.bramelia.android.audio.Activity;

import static android.os.Build.VERSION_CODES.Q;

import android.media.AudioTrack;
import android.os.SystemClock;

import java.nio.ByteBuffer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAudioTrack;

/**
 * The host's audio output for the player tests. Robolectric's AudioTrack takes any amount of sound
 * at once and counts it played, so a short chapter would end in one step; this one plays 16-bit
 * PCM on the host's clock: from play() its head advances at the track's sample rate, and it takes
 * new sound only while less than 100 ms of it waits to be played.
 */
@Implements(AudioTrack.class)
public class HostClockAudioTrack extends ShadowAudioTrack {
    @RealObject
    private AudioTrack track;
    private long acceptedFrames;
    private long startMs = -1;

    @Implementation
    @Override
    protected void play() {
        super.play();
        startMs = SystemClock.uptimeMillis();
    }

    @Implementation
    @Override
    protected int getPlaybackHeadPosition() {
        long played = startMs < 0 ? 0 : (SystemClock.uptimeMillis() - startMs) * track.getSampleRate() / 1000;
        return (int) Math.min(acceptedFrames, played);
    }

    private int accept(int size) {
        int frameSize = 2 * track.getChannelCount();
        long room = track.getSampleRate() / 10 - (acceptedFrames - getPlaybackHeadPosition());
        int frames = (int) Math.max(0, Math.min(size / frameSize, room));
        acceptedFrames += frames;
        return frames * frameSize;
    }

    @Implementation
    @Override
    protected int native_write_byte(byte[] data, int offset, int size, int format, boolean blocking) {
        int accepted = accept(size);
        return accepted == 0 ? 0 : super.native_write_byte(data, offset, accepted, format, blocking);
    }

    @Implementation(minSdk = Q)
    @Override
    protected int native_write_native_bytes(ByteBuffer data, int position, int size, int format, boolean blocking) {
        int accepted = accept(size);
        return accepted == 0 ? 0 : super.native_write_native_bytes(data, position, accepted, format, blocking);
    }
}
