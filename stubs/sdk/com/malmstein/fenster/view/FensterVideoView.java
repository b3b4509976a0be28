// Stand-in for the fenster video player library (com.malmstein.fenster, not served), in the modified
// form the app uses: plays through the framework VideoView/MediaPlayer and fires the play-state
// callbacks (prepared, first frame, play, pause, buffer, error) to the listener.
package com.malmstein.fenster.view;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.VideoView;

import com.malmstein.fenster.controller.FensterPlayerController;
import com.malmstein.fenster.play.FensterPlayer;
import com.malmstein.fenster.play.FensterVideoStateListener;

public class FensterVideoView extends VideoView implements FensterPlayer {
    private FensterPlayerController controller;
    private FensterVideoStateListener stateListener;
    private boolean canTriggerPlay = true;

    public FensterVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                if (controller != null) controller.setEnabled(true);
                if (stateListener != null) stateListener.onPrepared();
            }
        });
        setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                if (stateListener == null) return false;
                if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                    stateListener.onFirstVideoFrameRendered();
                    stateListener.onPlay();
                } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                    stateListener.onBuffer();
                } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                    stateListener.onPlay();
                } else {
                    return false;
                }
                return true;
            }
        });
    }

    public void setVideo(String url) {
        setVideoURI(Uri.parse(url));
    }

    public void setCanTriggerPlay(boolean can) {
        canTriggerPlay = can;
    }

    public void setMediaController(FensterPlayerController c) {
        controller = c;
        c.setMediaPlayer(this);
        c.setEnabled(false);
    }

    public void setOnPlayStateListener(FensterVideoStateListener l) {
        stateListener = l;
    }

    /**
     * Only this override installs the error hook, so onStopWithExternalError runs only after some
     * caller sets an error listener. In fenster, the view's own error handler always consults the
     * state listener first.
     */
    @Override
    public void setOnErrorListener(final MediaPlayer.OnErrorListener l) {
        super.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                if (stateListener != null && stateListener.onStopWithExternalError(getCurrentPosition() / 1000)) return true;
                return l != null && l.onError(mp, what, extra);
            }
        });
    }

    @Override
    public void start() {
        if (!canTriggerPlay) return;
        super.start();
        if (isPlaying() && stateListener != null) stateListener.onPlay();
    }

    @Override
    public void pause() {
        super.pause();
        if (stateListener != null) stateListener.onPaused();
    }
}
