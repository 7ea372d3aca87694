/*
 * Stand-in for the P2P SDK's monitor screen. There is no camera here, so the frame for a
 * screenshot is a plain grey picture and the stream for a recording a block of placeholder bytes.
 * setMute drives the phone's microphone.
 */
package com.p2p.core;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.AudioManager;
import android.support.v4.app.FragmentActivity;

public class BaseMonitorActivity extends FragmentActivity {

    public void setMute(boolean mute) {
        ((AudioManager) getSystemService(AUDIO_SERVICE)).setMicrophoneMute(mute);
    }

    protected Bitmap getFrame() {
        Bitmap frame = Bitmap.createBitmap(64, 36, Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.DKGRAY);
        return frame;
    }

    protected byte[] getStream() {
        return new byte[1024];
    }
}
