/* Stand-in for the game engine's helper: background music is a playing flag. */
package org.cocos2dx.lib;

public class Cocos2dxHelper {
    private static boolean playing = false;

    public static void resumeBackgroundMusic() {
        playing = true;
    }

    public static void pauseBackgroundMusic() {
        playing = false;
    }

    // the engine pauses the music when the app enters the background
    public static void onEnterBackground() {
        playing = false;
    }

    public static boolean isBackgroundMusicPlaying() {
        return playing;
    }
}
