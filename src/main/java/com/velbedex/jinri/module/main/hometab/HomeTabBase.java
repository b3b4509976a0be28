/*
 * Base for home tabs: attach stores the host, its activity and the arguments for subclasses, and
 * the lifecycle callbacks do nothing until a subclass overrides them.
 */
package com.velbedex.jinri.module.main.hometab;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.velbedex.jinri.module.main.LifecycleCallbacks;
import com.velbedex.jinri.module.main.PresenterHost;

public class HomeTabBase implements LifecycleCallbacks {

    protected Activity activity;
    protected PresenterHost host;
    protected Bundle arguments;

    public void attach(PresenterHost host, Bundle arguments)
    {
        this.host = host;
        this.activity = host.getActivity();
        this.arguments = arguments;
    }

    public View getView()
    {
        // The base class has no view; subclasses override this to supply the tab's content.
        return null;
    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onDestroy() {

    }
}
