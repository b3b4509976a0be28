/*
 * Header cell that shows the bound item's comment count, using comment_cell_header_layout.
 * initViews looks up its two text views, and bind writes the count into comment_num.
 */
package com.velbedex.jinri.module.detail.simple.comment.view.cell;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.velbedex.jinri.R;
import com.velbedex.jinri.module.detail.simple.comment.model.CommentItem;

public class ReplyPreviewCell extends CommentCell{
    private TextView commentText;
    private TextView commentCountView;
    public ReplyPreviewCell(Context context) {
        super(context);
    }

    @Override
    public void bind(CommentItem item, int position) {
        super.bind(item, position);

        // A commentCount of zero or below hides the count view instead of showing "0"; a positive
        // count is shown as plain digits.
        if (item.commentCount>0){
            commentCountView.setVisibility(View.VISIBLE);
            commentCountView.setText(String.valueOf(item.commentCount));
        }else{
            commentCountView.setVisibility(View.GONE);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.comment_cell_header_layout;
    }

    @Override
    protected void initViews() {
        commentText = (TextView) view.findViewById(R.id.comment_text);
        commentCountView = (TextView) view.findViewById(R.id.comment_num);
    }
}
