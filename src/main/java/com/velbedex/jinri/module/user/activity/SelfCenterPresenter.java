/*
 * User-center presenter for the self center, adding no behaviour of its own.
 */
package com.velbedex.jinri.module.user.activity;

import android.app.Activity;

public class SelfCenterPresenter extends UserCenterPresenter {
    public SelfCenterPresenter(Activity activity) {
        super(activity);
    }
}
