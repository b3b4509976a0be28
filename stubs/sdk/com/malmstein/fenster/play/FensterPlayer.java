// Stand-in for the fenster video player library (com.malmstein.fenster, not served): the player a
// controller drives.
package com.malmstein.fenster.play;

public interface FensterPlayer {
    void start();

    void pause();

    int getDuration();

    int getCurrentPosition();

    void seekTo(int pos);

    boolean isPlaying();

    int getBufferPercentage();

    boolean canPause();

    boolean canSeekBackward();

    boolean canSeekForward();

    int getAudioSessionId();
}
