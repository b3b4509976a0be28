/*
 * Hosts a MyPraisePage: onCreate builds it around this activity and shows its root view, and the
 * page reads the activity and a main-thread Handler back through the SimpleDetailHost methods.
 */
package com.velbedex.jinri.module.mypraise;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.velbedex.jinri.module.detail.simple.SimpleDetailHost;
import com.velbedex.jinri.module.exportedui.BaseActivity;

public class MyPraiseActivity extends BaseActivity implements SimpleDetailHost {
    private MyPraisePage page;
    /**
     * Created with the activity and bound to the main looper, so work posted through getHandler
     * runs on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        page = new MyPraisePage(this);
        setContentView(page.getRootView());
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public Handler getHandler() {
        return handler;
    }
}
