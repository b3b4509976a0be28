package com.velbedex.lib.skin.base;

import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.velbedex.lib.skin.attr.DynamicAttr;

import java.util.List;

/**
 * Root of every screen. The app ships one skin and never switches it, so registered skin
 * attributes are not re-applied; they must not be applied at registration either, because an
 * apply registers the view again.
 */
public class BaseFragmentActivity extends FragmentActivity implements SkinDynamicHost {

    @Override
    public void dynamicAddView(View view, List<DynamicAttr> attrs) {
    }

    public View findView(int id) {
        return findViewById(id);
    }
}
