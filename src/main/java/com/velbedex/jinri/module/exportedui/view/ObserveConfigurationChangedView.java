/*
 * View that forwards each configuration change, such as rotation, to an optional listener after
 * the superclass has handled it.
 */
package com.velbedex.jinri.module.exportedui.view;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.View;

public class ObserveConfigurationChangedView extends View {
    public ObserveConfigurationChangedView(Context context) {
        super(context);
    }

    public ObserveConfigurationChangedView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ObserveConfigurationChangedView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Package-private, so only classes in this package can implement it.
     */
    interface ConfigurationListener {
        void onChanged(Configuration newConfig);
    }

    protected ConfigurationListener listener;

    public void setListener(ConfigurationListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // With no listener set, only the superclass handling runs.
        if (this.listener != null) {
            this.listener.onChanged(newConfig);
        }
    }
}
