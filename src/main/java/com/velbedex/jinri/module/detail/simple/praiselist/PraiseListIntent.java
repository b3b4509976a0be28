/*
 * Builds the intent that opens PraiseListActivity, storing the feed item under
 * EXTRA_COMMENT_ITEM_KEY, the same key the activity reads back.
 */
package com.velbedex.jinri.module.detail.simple.praiselist;

import android.content.Context;
import android.os.Parcelable;

import com.velbedex.jinri.common.intent.IntentConfig;
import com.velbedex.jinri.module.feed.model.RawFeedItem;

public class PraiseListIntent extends IntentConfig {

	public static final String EXTRA_COMMENT_ITEM_KEY = "comment_item_key";

	public PraiseListIntent(Context context, Class<?> targetActivity) {
		super(context, targetActivity);
	}

	public static PraiseListIntent newIntent(Context context, RawFeedItem item) {
		PraiseListIntent intent = new PraiseListIntent(context, PraiseListActivity.class);
		// The cast requires the RawFeedItem to be Parcelable; otherwise it throws
		// ClassCastException here.
		intent.getIntent().putExtra(EXTRA_COMMENT_ITEM_KEY, (Parcelable) item);
		return intent;
	}

}
