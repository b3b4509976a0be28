/*
 * Builds a span that draws its text in one fixed colour with no underline and passes its key and
 * the tapped view to a listener on click.
 */
package com.velbedex.jinri.module.exportedui.view;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

/**
 * A coloured, not underlined span that reports its key when tapped.
 */
public class ClickableTextSpan extends ClickableSpan {

    public interface OnSpanClickListener {
        void onSpanClick(String key, View widget);
    }

    private final int color;
    private final String key;
    private final OnSpanClickListener listener;

    public ClickableTextSpan(int color, String key, OnSpanClickListener listener) {
        this.color = color;
        this.key = key;
        this.listener = listener;
    }

    @Override
    public void onClick(View widget) {
        // With a null listener a tap does nothing.
        if (listener != null) {
            listener.onSpanClick(key, widget);
        }
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // Replaces ClickableSpan's default link colour and underline each time the span is drawn.
        ds.setColor(color);
        ds.setUnderlineText(false);
    }
}
