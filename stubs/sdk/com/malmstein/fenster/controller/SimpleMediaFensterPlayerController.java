// Stand-in for the fenster video player library (com.malmstein.fenster, not served), in the modified
// form the app uses: a controller overlay with close, play/pause, seek bar, times, download and
// full-screen (landscape) toggle, drawn without the library's layouts.
package com.malmstein.fenster.controller;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.malmstein.fenster.play.FensterPlayer;
import com.malmstein.fenster.play.FensterVideoStateListener;

import java.util.Locale;

public class SimpleMediaFensterPlayerController extends FrameLayout implements FensterPlayerController,
        FensterVideoStateListener {
    private static final int DEFAULT_TIMEOUT = 5000;
    private FensterPlayer player;
    private FensterPlayerControllerVisibilityListener visibilityListener;
    private final TextView close, play, current, total, download, full;
    private final SeekBar seekBar;
    private final Runnable hideTask = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };
    private final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            updateProgress();
            // While the overlay is showing, progress is polled every 500 ms whether or not the
            // video plays. The fenster controller, like the framework MediaController, reschedules
            // its refresh only while playing and not dragging.
            if (isShowing()) postDelayed(this, 500);
        }
    };

    public SimpleMediaFensterPlayerController(Context context, AttributeSet attrs) {
        super(context, attrs);
        close = button("关闭");
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.START);
        addView(close, lp);
        LinearLayout bar = new LinearLayout(context);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        bar.setBackgroundColor(0x99000000);
        bar.addView(play = button("播放"));
        bar.addView(current = button("00:00"));
        seekBar = new SeekBar(context);
        seekBar.setMax(1000);
        bar.addView(seekBar, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        bar.addView(total = button("00:00"));
        bar.addView(download = button("下载"));
        bar.addView(full = button("全屏"));
        addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        play.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (player == null) return;
                if (player.isPlaying()) player.pause(); else player.start();
                updatePlayButton();
                show();
            }
        });
        full.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getContext() instanceof Activity) {
                    ((Activity) getContext()).setRequestedOrientation(isFullScreen()
                            ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }
                show();
            }
        });
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar s, int progress, boolean fromUser) {
                if (fromUser && player != null) player.seekTo((int) ((long) player.getDuration() * progress / 1000));
            }

            @Override
            public void onStartTrackingTouch(SeekBar s) {
                show(0);
            }

            @Override
            public void onStopTrackingTouch(SeekBar s) {
                show();
            }
        });
        setVisibility(GONE);
    }

    private TextView button(String text) {
        TextView v = new TextView(getContext());
        v.setText(text);
        v.setTextColor(Color.WHITE);
        v.setPadding(20, 20, 20, 20);
        return v;
    }

    private static String time(int ms) {
        int s = ms / 1000;
        return String.format(Locale.US, "%02d:%02d", s / 60, s % 60);
    }

    private void updatePlayButton() {
        play.setText(player != null && player.isPlaying() ? "暂停" : "播放");
    }

    private void updateProgress() {
        if (player == null) return;
        int pos = player.getCurrentPosition(), duration = player.getDuration();
        if (duration > 0) seekBar.setProgress((int) (1000L * pos / duration));
        seekBar.setSecondaryProgress(player.getBufferPercentage() * 10);
        current.setText(time(pos));
        total.setText(time(Math.max(duration, 0)));
        updatePlayButton();
    }

    public void setPubVideoPreviewMode() {
        close.setVisibility(GONE);
        download.setVisibility(GONE);
        full.setVisibility(GONE);
    }

    public void setOnCloseListener(OnClickListener l) {
        close.setOnClickListener(l);
    }

    public void setOnDownloadListener(OnClickListener l) {
        download.setOnClickListener(l);
    }

    /** True while the player is turned to landscape (full screen). */
    public boolean isFullScreen() {
        return getContext() instanceof Activity && ((Activity) getContext()).getRequestedOrientation()
                == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
    }

    public boolean isShowing() {
        return getVisibility() == VISIBLE;
    }

    public void release() {
        removeCallbacks(hideTask);
        removeCallbacks(progressTask);
    }

    @Override
    public void setMediaPlayer(FensterPlayer fensterPlayer) {
        player = fensterPlayer;
    }

    @Override
    public void setEnabled(boolean value) {
        super.setEnabled(value);
        play.setEnabled(value);
        seekBar.setEnabled(value);
    }

    @Override
    public void show(int timeInMilliSeconds) {
        boolean wasShowing = isShowing();
        setVisibility(VISIBLE);
        removeCallbacks(hideTask);
        removeCallbacks(progressTask);
        post(progressTask);
        if (timeInMilliSeconds > 0) postDelayed(hideTask, timeInMilliSeconds);
        if (!wasShowing && visibilityListener != null) visibilityListener.onControlsVisibilityChange(true);
    }

    @Override
    public void show() {
        show(DEFAULT_TIMEOUT);
    }

    @Override
    public void hide() {
        boolean wasShowing = isShowing();
        release();
        setVisibility(GONE);
        if (wasShowing && visibilityListener != null) visibilityListener.onControlsVisibilityChange(false);
    }

    @Override
    public void setVisibilityListener(FensterPlayerControllerVisibilityListener l) {
        visibilityListener = l;
    }

    @Override
    public void onFirstVideoFrameRendered() {
        updateProgress();
    }

    @Override
    public void onPrepared() {
        updateProgress();
    }

    @Override
    public void onPaused() {
        updatePlayButton();
    }

    @Override
    public void onPlay() {
        updatePlayButton();
    }

    /**
     * Buffering changes nothing on screen in this stub, whereas the fenster controller shows its
     * loading view here.
     */
    @Override
    public void onBuffer() {
    }

    @Override
    public boolean onStopWithExternalError(int position) {
        return false;
    }
}
