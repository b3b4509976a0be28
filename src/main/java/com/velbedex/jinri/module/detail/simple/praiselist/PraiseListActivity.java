/*
 * Screen listing the users who praised a feed item. onCreate reads the item from the launching
 * intent into a SimplePageRequest; when it is present it creates a Handler and a PraiseListView
 * whose root view becomes the content, otherwise the activity finishes. The activity serves as the
 * SimpleDetailHost the view calls back into, and on destroy it tells the view's presenter to shut
 * down first.
 */
package com.velbedex.jinri.module.detail.simple.praiselist;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.velbedex.jinri.module.detail.simple.SimpleDetailHost;
import com.velbedex.jinri.module.detail.simple.SimplePageRequest;
import com.velbedex.jinri.module.exportedui.BaseActivity;

public class PraiseListActivity extends BaseActivity implements SimpleDetailHost {

	protected Handler handler;
	protected PraiseListView view;
	protected SimplePageRequest request;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (parseIntent(getIntent())) {
			init();
		} else {
			finish();
		}
	}

	protected boolean parseIntent(Intent intent) {
		boolean valid = true;
		try {
			request = new SimplePageRequest();
			request.item = intent.getParcelableExtra(PraiseListIntent.EXTRA_COMMENT_ITEM_KEY);
			// A missing extra makes the request invalid; an exception while reading it also calls
			// exitPreview and reports invalid.
			valid = request.item != null;
		} catch (Exception e) {
			exitPreview();
			valid = false;
		}
		return valid;
	}

	protected void init() {
		// The handler must exist before initView, because the PraiseListView constructor reads it
		// through getHandler.
		this.handler = new Handler();
		initView();
	}

	protected void initView() {
		this.view = new PraiseListView(this, request);
		setContentView(this.view.getRootView());
	}

	@Override
	public Activity getActivity() {
		return this;
	}

	@Override
	public void exitPreview() {
		super.exitPreview();
	}

	@Override
	public Handler getHandler() {
		return handler;
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// The view is null if init never ran, as when the intent was invalid.
		if (view != null) {
			view.presenter.onDestroy();
		}
		super.onDestroy();
	}

}
