/*
 * Inline preview of a comment's replies: a column of TextViews under list_root, plus a "see all"
 * row when fewer replies are loaded than the total count. Every constructor inflates the same
 * layout into this view and looks up its parts. setReplies grows the column through addReplyView
 * when it needs more rows, and hides surplus rows. This keeps child views across binds instead of
 * rebuilding them.
 */
package com.velbedex.jinri.module.detail.simple.comment.view.cell;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velbedex.jinri.R;
import com.velbedex.jinri.module.detail.simple.comment.model.CommentItem;
import com.velbedex.jinri.system.Application;
import com.velbedex.jinri.utils.DisplayUtils;

import java.util.List;

public class ReplyComponent extends LinearLayout{
    public static String SEE_ALL_TEXT = "查看全部";
    public static String REPLY_SUFFIX = "条回复";
    public static int REPLY_MARGIN_TOP = DisplayUtils.dpToPx(3);
    /**
     * Resolved once, when the class loads, through the Application instance, and shared by every
     * row that addReplyView creates.
     */
    public static int REPLY_TEXT_COLOR = Application.getInstance().getResources().getColor(R.color.new_comment_text_color);

    private Context context;


    //=====ui=====
    protected View divider;
    protected LinearLayout listRoot;
    private LinearLayout seeMore;
    private TextView seeMoreText;
    //=====ui=====

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    public void onStartTemporaryDetach() {
        super.onStartTemporaryDetach();
    }

    public ReplyComponent(Context context) {
        super(context);
        init(context);
    }

    public ReplyComponent(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ReplyComponent(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context){
        this.context = context;

        // attachToRoot is true, so the layout's children become children of this LinearLayout and
        // the findViewById calls below search them.
        LayoutInflater.from(this.context).inflate(R.layout.comment_reply_list_cell_layout, this, true);

        divider = findViewById(R.id.reply_list_divider);
        listRoot = (LinearLayout) findViewById(R.id.list_root);
        seeMore = (LinearLayout) findViewById(R.id.see_more);
        seeMoreText = (TextView) findViewById(R.id.see_more_text);
    }


    /**
     * Null or empty replies hide the whole component. Each reply that is shown must have a
     * non-null content, because its replyText is read directly.
     */
    public void setReplies(List<CommentItem> replies, int count) {
        if (replies != null && replies.size() > 0) {
            setVisibility(View.VISIBLE);
            if (replies.size() < count) {
                seeMore.setVisibility(View.VISIBLE);
                // For example, 2 loaded replies with a count of 15 show SEE_ALL_TEXT + "15" +
                // REPLY_SUFFIX.
                seeMoreText.setText(SEE_ALL_TEXT + count + REPLY_SUFFIX);
            } else {
                seeMore.setVisibility(View.GONE);
            }
            int childViewCount = listRoot.getChildCount();
            // Example: 2 existing rows and 5 replies give a delta of 3, so three rows are added. 5
            // rows and 2 replies hide rows 2 to 4, which stay as children for later reuse.
            int delta = replies.size() - childViewCount;
            if (delta > 0) {
                for (; delta > 0; delta--) {
                    addReplyView();
                }
            } else {
                int size = replies.size();
                for (int i = size; i < childViewCount; i++) {
                    listRoot.getChildAt(i).setVisibility(View.GONE);
                }
            }
            for (int i = 0; i < replies.size(); i++) {
                // Rows are cast to TextView, the type addReplyView creates. Visibility is reset
                // because an earlier bind may have hidden the row.
                TextView view = (TextView)listRoot.getChildAt(i);
                view.setVisibility(View.VISIBLE);
                view.setText(replies.get(i).content.replyText);
            }
        } else {
            setVisibility(View.GONE);
            return;
        }
    }

    /**
     * Each new row is full width, capped at three lines of 16 sp text in REPLY_TEXT_COLOR, with
     * REPLY_MARGIN_TOP (3 dp) above it.
     */
    private void addReplyView() {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.topMargin = REPLY_MARGIN_TOP;

        TextView textView = new TextView(context);
        textView.setMaxLines(3);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        textView.setTextColor(REPLY_TEXT_COLOR);
        listRoot.addView(textView, layoutParams);
    }

}
