// Stand-in for the fenster video player library (com.malmstein.fenster, not served), in the modified
// form the app uses: the play-state callbacks a FensterVideoView fires.
package com.malmstein.fenster.play;

public interface FensterVideoStateListener {
    void onFirstVideoFrameRendered();

    void onPrepared();

    void onPaused();

    void onPlay();

    void onBuffer();

    boolean onStopWithExternalError(int position);
}
