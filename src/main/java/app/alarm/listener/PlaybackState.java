/*
 * Static playback state shared across the app; the prepared listeners start the player held here.
 */
package app.alarm.listener;

import android.media.MediaPlayer;

public class PlaybackState {
    public static MediaPlayer player = null;
    public static boolean running = false;
    public static boolean snoozed = false;
    public static String currentSound = null;
    public static String currentTitle = null;
}
