/*
 * Horizontal, centered title bar view that inflates its comment layout into itself, keeps the icon
 * and title children, and reports the icon's width and the window x of its center.
 */
package com.velbedex.jinri.comment.view;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velbedex.jinri.R;
import com.velbedex.jinri.job.image.AsyncImageView;

/**
 * View for the custom comment bar title
 */
public class CommentTitleView extends LinearLayout {

    private Context context;

    private TextView commentTitle;
    private AsyncImageView commentIcon;

    public CommentTitleView(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        setBackgroundResource(R.drawable.title_click_bg);
        // Inflating with this as root attaches the layout's children here, so the findViewById
        // lookups below must come after it.
        inflate(this.context, R.layout.view_title_bar_comment_title, this);

        commentIcon = (AsyncImageView) findViewById(R.id.comment_icon);
        commentTitle = (TextView) findViewById(R.id.comment_title);
    }

    public int getCommentIconWidth() {
        return commentIcon.getWidth();
    }

    public int getCommentIconPointX() {
        int[] location = new int[2];
        commentIcon.getLocationInWindow(location);
        // Window x of the icon's center, e.g. left edge 100 and width 40 give 120; before layout
        // the width is 0, so only the left edge comes back.
        return location[0] + commentIcon.getWidth() / 2;
    }


    public AsyncImageView getCommentIcon() {
        return commentIcon;
    }

    public TextView getCommentTitle() {
        return commentTitle;
    }
}
