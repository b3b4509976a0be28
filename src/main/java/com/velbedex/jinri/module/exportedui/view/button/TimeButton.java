/*
 * Runs one CountDownTimer at a time and keeps a reference to it. That reference is the counting
 * state: the start, the finish, resetTimer and detaching from the window each set or clear it.
 * While a count runs the button is disabled and shows the remaining seconds. When the count ends
 * or is reset, the button is enabled again and shows the after-text if one was set, but only a
 * natural finish calls the listener.
 */
package com.velbedex.jinri.module.exportedui.view.button;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * A button that counts down in seconds after a tap (for example before an SMS code may be sent
 * again), shows the remaining seconds, stays disabled while counting and then shows the
 * after-text and tells its listener.
 */
public class TimeButton extends Button {

    public interface TimeButtonFinishListener {
        void onFinish();
    }

    private CountDownTimer timer;
    private String mButtonTextAfter;
    private TimeButtonFinishListener finishListener;

    public TimeButton(Context context) {
        super(context);
    }

    public TimeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setmButtonTextAfter(String text) {
        mButtonTextAfter = text;
    }

    public void setTimeButtonFinishListener(TimeButtonFinishListener listener) {
        finishListener = listener;
    }

    /**
     * True from startCountdown until the count finishes or is reset.
     */
    public boolean isCounting() {
        return timer != null;
    }

    public void startCountdown(int seconds) {
        // Cancels any running count first, so a second start replaces it instead of running two
        // timers on one label.
        resetTimer();
        setEnabled(false);
        setText(seconds + "s");
        timer = new CountDownTimer(seconds * 1000L, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Ceiling division makes part of a second count as a whole one: 4,200 ms left
                // shows 5s, and 4,000 ms shows 4s.
                setText((millisUntilFinished + 999) / 1000 + "s");
            }

            @Override
            public void onFinish() {
                // Cleared before the listener runs, so isCounting() is already false inside
                // onFinish.
                timer = null;
                setEnabled(true);
                if (mButtonTextAfter != null) {
                    setText(mButtonTextAfter);
                }
                if (finishListener != null) {
                    finishListener.onFinish();
                }
            }
        }.start();
    }

    public void resetTimer() {
        // Without a running timer nothing changes, not even the text. With one, the count ends
        // like a finish but the listener is not called.
        if (timer != null) {
            timer.cancel();
            timer = null;
            setEnabled(true);
            if (mButtonTextAfter != null) {
                setText(mButtonTextAfter);
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancels the count so its ticks stop updating a button that is no longer attached.
        resetTimer();
        super.onDetachedFromWindow();
    }
}
