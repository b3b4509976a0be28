/*
 * Hosts a MyPubPage: onCreate checks the launching intent and, if it passes, creates a Handler and
 * the page and shows the page's root view; otherwise the activity finishes. checkIntent, initData
 * and initView are protected steps that subclasses can override.
 */
package com.velbedex.jinri.module.mypub;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.velbedex.jinri.module.detail.simple.SimpleDetailHost;
import com.velbedex.jinri.module.exportedui.BaseActivity;

public class MyPubListActivity extends BaseActivity implements SimpleDetailHost {
    protected MyPubPageRequest request;
    protected Handler handler;
    protected MyPubPage page;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (checkIntent(getIntent())) {
            initData();
        } else {
            finish();
        }
    }

    /**
     * Accepts every intent here, so onCreate always goes on to initData.
     */
    protected boolean checkIntent(Intent intent) {
        return true;
    }

    protected void initData() {
        // Created in onCreate on the main thread, so it uses the main looper; getHandler returns
        // null before initData runs.
        handler = new Handler();
        initView();
    }

    protected void initView() {
        page = new MyPubPage(this, request);
        setContentView(page.getRootView());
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
