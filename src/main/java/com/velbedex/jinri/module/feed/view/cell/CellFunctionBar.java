/*
 * Inflates a bar of like, comment and share icons with like and comment count texts, and passes
 * each of its five taps to a single OnFunctionBarClickListener. Every constructor runs initView,
 * so the view fields are set before any setter can be called. setLikeCount and setCommentCount
 * bind a RawFeedItem's counts and praised state. setIfShowComment hides or shows the comment icon
 * and count together. A listener can be set at any time, because each tap reads it only when it
 * happens.
 */
package com.velbedex.jinri.module.feed.view.cell;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.velbedex.jinri.R;
import com.velbedex.jinri.module.common.iconfont.IconFont;
import com.velbedex.jinri.module.feed.model.RawFeedItem;
import com.velbedex.jinri.utils.DisplayUtils;
import com.velbedex.jinri.utils.StringUtils;

public class CellFunctionBar extends FrameLayout {
    public IconFont likeIcon;
    public IconFont commentIcon;
    public IconFont shareIcon;
    public TextView likeCountText;
    public TextView commentCountText;
    /**
     * The one receiver for all five taps. It is replaced through
     * setOnClickListener(OnFunctionBarClickListener), which is an overload, not an override of
     * View.setOnClickListener, because its parameter type differs.
     */
    private OnFunctionBarClickListener listener;

    public CellFunctionBar(Context context) {
        super(context);
        initView(context);
    }


    public CellFunctionBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }


    public CellFunctionBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }


    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public CellFunctionBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    private void initView(Context context) {
        // attachToRoot is true, so the layout's children become children of this FrameLayout, and
        // findViewById on this works right after.
        LayoutInflater.from(context).inflate(R.layout.layout_cell_function_bar, this, true);
        likeIcon = (IconFont) findViewById(R.id.like);
        commentIcon = (IconFont) findViewById(R.id.comment);
        shareIcon = (IconFont) findViewById(R.id.share);
        likeCountText = (TextView) findViewById(R.id.like_count);
        commentCountText = (TextView) findViewById(R.id.comment_count);
        // enlarge the clickable area of the small icons
        DisplayUtils.expandTouchArea(DisplayUtils.dpToPx(10), new View[]{likeIcon, commentIcon, shareIcon});
        // Each handler reads listener when tapped, not when registered. A listener set after
        // inflation still gets taps, and taps made before any listener is set are dropped.
        likeIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onLikeClick(v);
                }
            }
        });

        likeCountText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onLikeCountClick(v);
                }
            }
        });

        commentIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCommentClick(v);
                }
            }
        });

        shareIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onShareClick(v);
                }
            }
        });
        commentCountText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCommentCountClick(v);
                }
            }
        });
    }

    public void setIfCanComment(boolean canComment) {
        if (canComment) {
            commentIcon.setBackgroundResource(R.drawable.channel_function_bar_comment_selector);
        } else {
            commentIcon.setBackgroundResource(R.drawable.channel_function_bar_comment_selector);
        }
    }

    public void setLikeCount(RawFeedItem d) {
        // The parsed number only decides whether text is shown; the original string is what gets
        // displayed. For example, "12" shows as "12", and anything that parses to 0 or less clears
        // the text.
        int praiseCount = StringUtils.parseIntOrZero(d.praiseCount);
        // hasPraised picks both the glyph string and its color. The same string is passed as both
        // arguments of setIconCode.
        if (d.hasPraised) {
            String iconText = getResources().getString(R.string.icon_font_praised);
            likeIcon.setIconCode(iconText, iconText);
            likeIcon.setIconColor(getResources().getColor(R.color.select_text_color));
        } else {
            String iconText = getResources().getString(R.string.icon_font_praise);
            likeIcon.setIconCode(iconText, iconText);
            likeIcon.setIconColor(getResources().getColor(R.color.dark_grey_color));
        }

        if (praiseCount > 0) {
            likeCountText.setText(d.praiseCount);
        } else {
            likeCountText.setText("");
        }
    }

    public void setCommentCount(RawFeedItem d) {
        // Same rule as the like count: a value that parses to a positive number is shown as its
        // original string, otherwise the text is cleared.
        int commentCount = StringUtils.parseIntOrZero(d.comment_count);
        if (commentCount > 0) {
            commentCountText.setText(d.comment_count);
        } else {
            commentCountText.setText("");
        }
    }

    /**
     * Passing null stops tap forwarding, since every handler checks for null.
     */
    public void setOnClickListener(OnFunctionBarClickListener listener) {
        this.listener = listener;
    }

    public OnFunctionBarClickListener getOnClickListener() {
        return this.listener;
    }

    /**
     * GONE removes both views from layout, not just from sight. The count text set earlier by
     * setCommentCount is kept and returns when shown again.
     */
    public void setIfShowComment(boolean showComment) {
        commentCountText.setVisibility(showComment ? VISIBLE : GONE);
        commentIcon.setVisibility(showComment ? VISIBLE : GONE);

    }

    public interface OnFunctionBarClickListener {
        void onLikeClick(View v);
        void onLikeCountClick(View v);
        void onCommentClick(View v);
        void onCommentCountClick(View v);
        void onShareClick(View v);
    }
}
