/*
 * Screen that shows the reply list for a single comment. onCreate reads the comment item and page
 * request from the launching intent. If the comment item is missing or reading throws, the
 * activity finishes without building a view. Otherwise it creates a presenter, registers it with a
 * lifecycle group and uses the presenter's root view as its content. Resume, pause and destroy are
 * forwarded to that group, in which the presenter is registered.
 */
package com.velbedex.jinri.module.detail.simple.comment.replylist;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.velbedex.jinri.module.detail.simple.SimpleDetailHost;
import com.velbedex.jinri.module.detail.simple.SimplePageRequest;
import com.velbedex.jinri.module.detail.simple.comment.model.CommentItem;
import com.velbedex.jinri.module.exportedui.BaseActivity;
import com.velbedex.jinri.module.main.hometab.HomeTabGroup;

public class CommentReplyActivity extends BaseActivity implements SimpleDetailHost {

    protected Handler handler;
    protected SimplePageRequest pageRequest;
    protected CommentReplyParams replyParams;

    protected CommentReplyPresenter presenter;
    protected HomeTabGroup lifecycleManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean parseSuccess = parseIntent(getIntent());
        // This is created before the success check, so the lifecycle callbacks below find it set
        // even when the activity finishes early.
        lifecycleManager = new HomeTabGroup();
        if (parseSuccess) {
            initData();
        } else {
            finish();
        }
    }

    protected boolean parseIntent(Intent intent) {
        boolean result = true;
        try {
            this.pageRequest = (SimplePageRequest) intent.getParcelableExtra("page_request_key");
            this.replyParams = new CommentReplyParams();
            this.replyParams.commentItem = (CommentItem) intent.getParcelableExtra("comment_item_key");
            // Parsing succeeds only when the comment item is present.
            result = this.replyParams.commentItem != null;
        } catch (Exception e) {
            exitPreview();
            result = false;
        }
        return result;
    }

    protected void initData() {
        handler = new Handler();
        initPresenter();
    }

    protected void initPresenter() {
        // The handler created in initData must already exist here, because the presenter
        // constructor fetches it from this host through getHandler.
        presenter = new CommentReplyPresenter(this, pageRequest, replyParams);
        lifecycleManager.addListener(presenter);
        setContentView(presenter.getRootView());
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
        if (lifecycleManager != null) {
            lifecycleManager.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (lifecycleManager != null) {
            lifecycleManager.onPause();
        }
    }

    @Override
    protected void onDestroy() {
        if (lifecycleManager != null) {
            lifecycleManager.onDestroy();
        }
        super.onDestroy();
    }
}
