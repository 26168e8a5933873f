/*
 * Starts the shared PlaybackState.player, not the callback's argument, once preparation completes.
 */
package app.alarm.listener;

import android.media.MediaPlayer;

public final class NormalPreparedListener implements MediaPlayer.OnPreparedListener {
    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        PlaybackState.player.start();
    }
}
