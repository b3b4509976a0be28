/*
 * Displays one comment as a row with the author's nick name, the comment text and a praise icon
 * with count, inflated from a layout resource at construction. setData fills the views and binds
 * the icon's click to the callback registered through setCommentPraiseCallback, and
 * updatePraiseState can be run again on its own to refresh the icon and count.
 */
package com.velbedex.jinri.module.feed.view.cell;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velbedex.jinri.R;
import com.velbedex.jinri.module.common.iconfont.IconFont;
import com.velbedex.jinri.module.detail.simple.comment.model.CommentItem;
import com.velbedex.jinri.utils.StringUtils;

/**
 * @字段说明 精彩评论
 */
public class HotCommentCell extends LinearLayout {

    private Context context;
    private ImageView hotIcon;
    private TextView userNameView;
    private TextView contentView;

    /**
     * Exposed so callers can reach the praise icon and count views directly.
     */
    public IconFont praiseIcon;
    public TextView praiseCount;

    private CommentPraiseCallback praiseCallback;

    public HotCommentCell(Context context) {
        super(context);
        init(context);
    }

    public HotCommentCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public HotCommentCell(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

    }

    @Override
    public void onStartTemporaryDetach() {
        super.onStartTemporaryDetach();
    }

    /**
     * Runs from every constructor, so the views are found before any setData call.
     */
    private void init(Context context) {
        this.context = context;

        LayoutInflater.from(this.context).inflate(R.layout.feed_comment_cell_layout, this, true);
        hotIcon = (ImageView) findViewById(R.id.hot_icon);
        userNameView = (TextView) findViewById(R.id.user_name);
        praiseIcon = (IconFont) findViewById(R.id.praise_icon);
        praiseCount = (TextView) findViewById(R.id.praise_count);
        contentView = (TextView) findViewById(R.id.abstract_content);
    }

    /**
     * A null comment changes nothing, so the previous content stays. Name and text are each hidden
     * when empty rather than shown blank. The click listener is replaced on every call and
     * captures this comment; it checks the callback when clicked, so the callback may be set
     * before or after setData.
     */
    public void setData(final CommentItem comment) {
        if (comment != null) {
            if (comment.user_info != null && !TextUtils.isEmpty(comment.user_info.nick_name)) {
                userNameView.setVisibility(View.VISIBLE);
                userNameView.setText(comment.user_info.nick_name);
            } else {
                userNameView.setVisibility(View.GONE);
            }
            if (comment.content != null && !TextUtils.isEmpty(comment.content.text)) {
                contentView.setVisibility(View.VISIBLE);
                contentView.setText(comment.content.text);
            } else {
                contentView.setVisibility(View.GONE);
            }

            updatePraiseState(comment);
            praiseIcon.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (praiseCallback != null) {
                        praiseCallback.onPraiseClick(v, comment);
                    }
                }
            });
        }
    }

    public void setCommentPraiseCallback(CommentPraiseCallback praiseCallback) {
        this.praiseCallback = praiseCallback;
    }

    public void updatePraiseState(CommentItem comment) {
        // A count that parses to zero or less clears the text, so "0" shows nothing; otherwise the
        // original string is shown as it is.
        int praiseCountValue = StringUtils.parseIntOrZero(comment.praiseCount);
        // The same code is passed twice to setIconCode; praised and not praised differ only in
        // icon resource and color.
        if (comment.hasPraised) {
            String iconCode = context.getResources().getString(R.string.icon_font_praised);
            praiseIcon.setIconCode(iconCode, iconCode);
            praiseIcon.setIconColor(context.getResources().getColor(R.color.select_text_color));
        } else {
            String iconCode = context.getResources().getString(R.string.icon_font_praise);
            praiseIcon.setIconCode(iconCode, iconCode);
            praiseIcon.setIconColor(context.getResources().getColor(R.color.dark_grey_color));
        }
        if (praiseCountValue > 0) {
            praiseCount.setText(comment.praiseCount);
        } else {
            praiseCount.setText("");
        }
    }

    /**
     * Receives the clicked view and the comment bound by the latest setData.
     */
    public interface CommentPraiseCallback {
        void onPraiseClick(View v, CommentItem commentItem);
    }
}
