/*
 * Root FrameLayout that inflates layout_super_root into itself and keeps references to the drawer
 * layout, the left drawer frame and the content frame. Every constructor calls initView, so the
 * three getters are filled as soon as construction ends, whether the view is built in code or
 * inflated from XML.
 */
package com.velbedex.jinri.module.main;

import android.content.Context;
import android.support.v4.widget.DrawerLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.velbedex.jinri.R;

public class SuperRoot extends FrameLayout {
    protected DrawerLayout drawerLayout;
    protected FrameLayout contentLayout;
    protected FrameLayout leftDrawer;//左侧边栏

    public SuperRoot(Context context) {
        super(context);
        initView(context);
    }

    public SuperRoot(Context context, AttributeSet attr) {
        super(context, attr);
        initView(context);
    }

    public SuperRoot(Context context, AttributeSet attr, int defStyleAttr) {
        super(context, attr, defStyleAttr);
        initView(context);
    }

    protected void initView(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Passing this as the root attaches the inflated views directly under this frame.
        inflater.inflate(R.layout.layout_super_root, this);
        // The casts assume the ids belong to a DrawerLayout and two FrameLayouts. An id missing
        // from the layout leaves its field null.
        drawerLayout = (DrawerLayout)findViewById(R.id.drawer_layout);
        leftDrawer = (FrameLayout)findViewById(R.id.left_drawer);
        contentLayout = (FrameLayout)findViewById(R.id.content_frame);
    }

    public DrawerLayout getDrawerLayout() {
        return drawerLayout;
    }

    public FrameLayout getContentLayout() {
        return contentLayout;
    }

    public FrameLayout getLeftDrawer() {
        return leftDrawer;
    }

}
