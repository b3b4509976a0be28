/*
 * List cell that inflates the reply header layout and, when initViews runs, looks up the comment
 * text and comment count views in the view held by the parent cell. bind only delegates to the
 * parent cell, so all data binding happens there.
 */
package com.velbedex.jinri.module.detail.simple.comment.replylist;

import android.content.Context;
import android.widget.TextView;

import com.velbedex.jinri.R;
import com.velbedex.jinri.module.detail.simple.comment.model.CommentItem;
import com.velbedex.jinri.module.detail.simple.comment.view.cell.CommentCell;

public class CommentReplyHeaderCell extends CommentCell {
    private TextView commentTextView;
    private TextView commentNumView;

    public CommentReplyHeaderCell(Context context) {
        super(context);
    }

    @Override
    public void bind(CommentItem item, int position) {
        super.bind(item, position);
    }

    @Override
    public int getLayoutId() {
        return R.layout.comment_reply_cell_header_layout;
    }

    @Override
    protected void initViews() {
        commentTextView = (TextView) view.findViewById(R.id.comment_text);
        commentNumView = (TextView) view.findViewById(R.id.comment_num);
    }
}
