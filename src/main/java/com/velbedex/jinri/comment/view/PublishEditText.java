/*
 * A plain EditText subclass whose three constructors only pass their arguments on, so it behaves
 * as EditText and can be inflated from layout XML.
 */
package com.velbedex.jinri.comment.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/** The text field of the comment publish dialog. */
public class PublishEditText extends EditText {
    public PublishEditText(Context context) {
        super(context);
    }

    public PublishEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PublishEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
