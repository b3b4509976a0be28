/*
 * Builds the main screen's view tree and forwards lifecycle calls to the home tab it creates.
 * attach must run before anything else. It stores the host and saved state, inflates
 * main_content_layout, puts a HomeTabController's view into the page content root, and adds the
 * tree to the host's container. The PresenterHost methods pass through to the MainHost, so the tab
 * reaches the Activity, Handler and finish through this presenter.
 */
package com.velbedex.jinri.module.main;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;

import com.velbedex.jinri.R;
import com.velbedex.jinri.module.main.hometab.HomeTabBase;
import com.velbedex.jinri.module.main.hometab.HomeTabController;

public class MainPresenter implements LifecycleCallbacks, PresenterHost {
    protected Bundle arguments;
    protected Context context;
    protected MainHost host;

    protected MainContentRoot contentRoot;
    protected PageContentRoot pageContentRoot;
    protected HomeTabBase hometabPresenter;

    public void attach(MainHost host, Bundle storedInstanceState) {
        this.host = host;
        this.arguments = storedInstanceState;
        // The host must be set first, since the context comes from its Activity and the inflation
        // below needs it.
        this.context = this.host.getActivity();
        initContentView();
        addToHost();
    }

    private void initContentView() {
        // Inflated with no parent; addToHost attaches the root to the host container once the tab
        // is in place.
        contentRoot = (MainContentRoot) LayoutInflater.from(context).inflate(R.layout.main_content_layout, null);

        pageContentRoot = (PageContentRoot) contentRoot.findViewById(R.id.page_content_root);

        hometabPresenter = new HomeTabController();
        // The presenter passes itself as the tab's PresenterHost and hands on the same saved-state
        // bundle.
        hometabPresenter.attach(this, arguments);

        pageContentRoot.addView(hometabPresenter.getView());
    }

    private void addToHost() {
        host.getContainer().addView(this.contentRoot);
    }

    @Override
    public void onResume() {
        // Each lifecycle method needs attach to have run, because hometabPresenter is created
        // there.
        hometabPresenter.onResume();
    }

    @Override
    public void onPause() {
        hometabPresenter.onPause();
    }

    @Override
    public void onDestroy() {
        hometabPresenter.onDestroy();
    }

    @Override
    public Activity getActivity() {
        return host.getActivity();
    }

    @Override
    public Handler getHandler() {
        return host.getHandler();
    }

    @Override
    public void finish() {
        host.finishHost();
    }
}
