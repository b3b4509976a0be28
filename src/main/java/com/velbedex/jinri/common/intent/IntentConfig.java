/*
 * Builder-style holder for an Intent aimed at one activity class: the constructor validates its
 * arguments and builds the Intent and an IntentRecord, the chainable setters choose plain or
 * for-result launching, and start() dispatches on them. launch() goes through IntentLauncher,
 * which uses the record to drop repeat launches, while calling start() directly skips that check.
 * Each instance creates its own record in init, so throttling applies per config object, not per
 * target class.
 */
package com.velbedex.jinri.common.intent;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.velbedex.jinri.utils.DisplayUtils;

import java.security.InvalidParameterException;

public abstract class IntentConfig {

    // 0: 普通启动, 1: startActivityForResult
    private int launchMode = 0;
    private int requestCode;
    private Context context = null;
    private IntentRecord record;
    private Intent intent = null;
    // 1: 通过Context启动, 2: 通过Fragment启动
    private int startMode = 1;
    private Fragment fragment;

    public IntentConfig(Context context, Class<?> cls) {
        if (null == context) {
            throw new InvalidParameterException("IntentConfig context is null");
        }

        if (null == cls) {
            throw new InvalidParameterException("Activity Class is null");
        }
        this.context = context;
        // init needs context already set, because Intent.setClass uses it.
        init(cls);
    }

    private void init(Class<?> cls) {
        if (null == cls) {
            throw new NullPointerException("init: activityClass can not be null");
        }
        IntentRecord record = new IntentRecord();
        record.targetClass = cls;
        this.record = record;
        this.intent = new Intent();
        this.intent.setClass(context, cls);
    }

    public Intent getIntent() {
        return intent;
    }

    //初始化启动模式
    public IntentConfig setLaunchMode(int mode) {
        launchMode = mode;
        return this;
    }

    public IntentConfig setRequestCode(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }

    public IntentRecord getRecord() {
        return record;
    }

    public void start() {
        if (startMode == 2) {
            if (null != fragment) {
                fragment.startActivityForResult(intent, requestCode);
            } else if (DisplayUtils.isDebugMode()) {
                throw new IllegalArgumentException("Fragment can be null");
            }
        } else if (launchMode == 0) {
            startDirect();

        } else if (launchMode == 1) {
            // requestCode stays 0 when setRequestCode was never called.
            startForResultDirect(requestCode);

        }
    }

    private void startDirect() {
        // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a non-Activity
        // context such as an Application or Service.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    private void startForResultDirect(int requestCode) {
        // Only an Activity can receive a result, so with any other context nothing is started.
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, requestCode);
        }
    }

    @Override
    public String toString() {
        return super.toString() + " " + this.getClass().getSimpleName();
    }

    public void launch() {
        IntentLauncher.launch(this);
    }
}
