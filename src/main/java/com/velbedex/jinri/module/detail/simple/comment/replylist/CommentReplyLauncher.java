package com.velbedex.jinri.module.detail.simple.comment.replylist;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;

import com.velbedex.jinri.common.intent.IntentConfig;
import com.velbedex.jinri.module.detail.simple.SimplePageRequest;
import com.velbedex.jinri.module.detail.simple.comment.model.CommentItem;

public class CommentReplyLauncher extends IntentConfig {
    /**
     * Constructs a new <code>CommentReplyLauncher</code> with the given <code>Context</code> and
     * <code>Class</code>.
     *
     * @param context the <code>Context</code> to be used to construct the <code>Intent</code>
     * @param cls     the <code>Class</code> to be used to construct the <code>Intent</code>
     */
    public CommentReplyLauncher(Context context, Class<?> cls) {
        super(context, cls);
    }

    /**
     * Puts the comment and page request into the intent under the keys
     * CommentReplyActivity.parseIntent reads.
     */
    public static CommentReplyLauncher build(Context context, CommentItem item,
                                             SimplePageRequest request) {
        CommentReplyLauncher launcher = new CommentReplyLauncher(context,
                CommentReplyActivity.class);
        Intent intent = launcher.getIntent();
        // The cast selects the Parcelable overload. CommentItem is also Serializable, so without
        // the cast the call would be ambiguous.
        intent.putExtra("comment_item_key", (Parcelable) item);
        intent.putExtra("page_request_key", (Parcelable) request);
        return launcher;
    }
}
