/*
 * Wraps a single HotCommentCell inside an inflated container and shows only the first comment of
 * the list it receives. The praise callback is passed straight through to that cell.
 */
package com.velbedex.jinri.module.feed.view.cell;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.velbedex.jinri.R;
import com.velbedex.jinri.module.detail.simple.comment.model.CommentItem;

import java.util.List;

/**
 * @字段说明  精彩评论容器（只展示第一条评论）
 */
public class HotCommentComponent extends LinearLayout {

    protected LinearLayout rootLayout;
    private Context context;
    private HotCommentCell commentCell;
    List<CommentItem> comments;

    public HotCommentComponent(Context context) {
        super(context);
        init(context);
    }

    public HotCommentComponent(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public HotCommentComponent(Context context, AttributeSet attrs, int defStyle) {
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

    private void init(Context context) {
        this.context = context;
        LayoutInflater.from(this.context).inflate(R.layout.feed_comment_component_layout, this, true);
        rootLayout = (LinearLayout) findViewById(R.id.root);

        // One cell is created and added once; every setData reuses it.
        commentCell = new HotCommentCell(this.context);
        rootLayout.addView(commentCell);
    }

    /**
     * The list must be non-null and non-empty, since element 0 is read and get(0) throws on an
     * empty list; the rest of the list is kept but not shown.
     */
    public void setData(List<CommentItem> comments) {
        this.comments = comments;
        commentCell.setData(comments.get(0));
    }


    public void setCommentPraiseCallback(HotCommentCell.CommentPraiseCallback praiseCallback) {
        commentCell.setCommentPraiseCallback(praiseCallback);
    }

}
