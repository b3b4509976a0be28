/*
 * Shows a list of users for the page type and user id passed in the launch intent. onCreate reads
 * those extras into a SimplePageRequest. If they are valid, it creates a Handler and builds the
 * list layout with this activity as its host; otherwise it finishes at once. The layout reads the
 * activity and handler back through the host methods, so the handler must exist before the layout
 * is built.
 */
package com.velbedex.jinri.module.subscribe.subscribeuserlist;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.velbedex.jinri.module.detail.simple.SimpleDetailHost;
import com.velbedex.jinri.module.detail.simple.SimplePageRequest;
import com.velbedex.jinri.module.exportedui.BaseActivity;

public class SubscribeUserListActivity extends BaseActivity implements SimpleDetailHost {

    protected SubscribeUserListLayout layout;
    protected SimplePageRequest pageRequest;

    protected Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a valid request there is nothing to load, so the screen closes before any view
        // is set.
        if (hasValidArguments(getIntent())) {
            initialize();
        } else {
            finish();
        }
    }

    /**
     * Valid only when page type is nonzero and the user id is non-empty. For example, a missing
     * "page_type_key" reads as 0, so this returns false and onCreate finishes.
     */
    protected boolean hasValidArguments(Intent intent) {
        boolean result = false;
        try {
            pageRequest = new SimplePageRequest();
            pageRequest.pageType = intent.getIntExtra("page_type_key", 0);
            pageRequest.userId = intent.getStringExtra("user_id");
            if (pageRequest.pageType != 0 && !TextUtils.isEmpty(pageRequest.userId)) {
                result = true;
            }
        } catch (Exception e) {
            // On an exception, result stays false, so onCreate also calls finish after this exit.
            exitPreview();
        }
        return result;
    }

    protected void initialize() {
        // Must be created before initContentView, because the layout constructor calls getHandler
        // on this host.
        handler = new Handler();
        initContentView();
    }

    protected void initContentView() {
        layout = new SubscribeUserListLayout(this, pageRequest);
        setContentView(layout.getRootView());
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
        super.onDestroy();
    }
}
