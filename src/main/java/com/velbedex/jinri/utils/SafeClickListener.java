package com.velbedex.jinri.utils;

import android.view.View;

/** Click listener that drops clicks coming too fast after the previous one. */
public abstract class SafeClickListener implements View.OnClickListener {
    @Override
    public void onClick(View v) {
        if (!DisplayUtils.isFastClick()) onSafeClick(v);
    }

    public abstract void onSafeClick(View v);
}
