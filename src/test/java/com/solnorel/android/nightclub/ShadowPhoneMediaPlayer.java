/*
 * Robolectric shadow, part of the host: as a phone's, the media player does not start before it has a source (start()
 * in the Idle state leaves it idle); Robolectric's own throws there. Media for every source: AppTestBase.
 */
package com.solnorel.android.nightclub;

import android.media.MediaPlayer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;

@Implements(MediaPlayer.class)
public class ShadowPhoneMediaPlayer extends ShadowMediaPlayer {

    @Implementation
    @Override
    protected void start() {
        if (getState() != State.IDLE) {
            super.start();
        }
    }
}
