/*
 * Shows one feed item in a simple detail page. onCreate reads the channel, item and refresh flag
 * from the intent into a SimplePageRequest. If the item is present, initContent creates a
 * main-thread Handler and a SimplePageView, registers the view with the HomeTabGroup, and sets its
 * root as content. Otherwise the activity finishes. onResume, onPause and onDestroy forward to the
 * HomeTabGroup, which passes them on to the page view.
 */
package com.velbedex.jinri.module.detail.simple;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.velbedex.jinri.module.detail.simple.page.SimplePageView;
import com.velbedex.jinri.module.exportedui.BaseActivity;
import com.velbedex.jinri.module.feed.model.RawFeedItem;
import com.velbedex.jinri.module.main.hometab.HomeTabGroup;

public class SimpleDetailActivity extends BaseActivity implements SimpleDetailHost {

    protected Handler handler;
    protected SimplePageRequest pageRequest;
    protected SimplePageView presenter;

    protected HomeTabGroup lifecycleHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        boolean success = readIntent(getIntent());
        // Created before the success check, so the lifecycle callbacks have a helper to forward to
        // even when content was never built.
        lifecycleHelper = new HomeTabGroup();

        if (success) {
            initContent();
        } else {
            finish();
        }
    }

    protected boolean readIntent(Intent intent) {
        boolean success = true;
        try {
            pageRequest = new SimplePageRequest();
            pageRequest.channelId = intent.getStringExtra("channel_id");
            pageRequest.item = (RawFeedItem) intent.getParcelableExtra("simple_item_key");
            // When the intent carries no refresh extra, the value defaults to true. This is what
            // the three-argument createIntent produces.
            pageRequest.refresh = intent.getBooleanExtra("simple_item__refresh_key", true);
            // The result is true only when the parcelable item arrived.
            success = pageRequest.item != null;
        } catch (Exception e) {
            success = false;
            exitPreview();
        }
        return success;
    }

    protected void initContent() {
        // Created on the thread running onCreate, so the Handler posts to the main looper.
        // getHandler returns null if initContent never ran.
        handler = new Handler();
        createPageView();
    }

    protected void createPageView() {
        presenter = new SimplePageView(this, pageRequest);
        // Registering the presenter with the helper is what delivers resume, pause and destroy to
        // the page view.
        lifecycleHelper.addListener(presenter);

        setContentView(presenter.getRootLayout());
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
        if (lifecycleHelper != null ) {
            lifecycleHelper.onResume();
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        if (lifecycleHelper != null ) {
            lifecycleHelper.onPause();
        }
    }

    @Override
    protected void onDestroy() {
        // The helper is destroyed before super.onDestroy, while the activity is still alive.
        if (lifecycleHelper != null) {
            lifecycleHelper.onDestroy();
        }
        super.onDestroy();
    }
}
