/*
 * Implements the positioning hooks for a panel hosted in a Dialog. Before the keyboard is shown,
 * the dialog window is pinned to the top and moved to anchorView's screen y; 200 ms later its
 * saved gravity and a y of 0 are put back. Both hooks do nothing until the public dialog field and
 * anchorView are set.
 */
package com.velbedex.jinri.module.pubarticle.emotion;

import android.app.Dialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.WindowManager;

import com.velbedex.jinri.utils.DisplayUtils;

/**
 * 在dialog中使用的表情面板
 */
public class EmotionPanelViewInDialog extends EmotionPanelViewBase {

    public Dialog dialog;
    private int savedGravity;

    private String dialogTag="EmotionPanelViewInDialog";





    public EmotionPanelViewInDialog(Context context) {
        super(context);
    }

    public EmotionPanelViewInDialog(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EmotionPanelViewInDialog(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 把dialog改为顶部对齐，并移到anchorView在屏幕上的位置
     */
    @Override
    protected void adjustPanelPosition() {


    if(anchorView != null && dialog != null && dialog.getWindow() != null){
        int []arr = new int[2];
        anchorView.getLocationOnScreen(arr);
        //anchorView在屏幕上的y坐标
        int top=arr[1];



        //保存原来的gravity，用于恢复
        savedGravity=dialog.getWindow().getAttributes().gravity;

        // restorePanelPosition puts back the gravity saved just above, so this hook must run
        // before it, as switchPanel does.
        dialog.getWindow().setGravity(Gravity.TOP | Gravity.CLIP_VERTICAL);
        //获取window属性
        WindowManager.LayoutParams params=dialog.getWindow().getAttributes();
        // With top gravity, y is an offset from the top, so an anchor at screen y 900 with a 60 px
        // status bar gives y 840.
        params.y=top-DisplayUtils.getStatusBarHeight(context);
        dialog.getWindow().setAttributes(params);
        requestLayout();

    }
}

    @Override
    protected void restorePanelPosition() {


    // The restore is posted on anchorView's queue with a 200 ms delay, so it runs on the UI thread
    // after the keyboard request made between the two hooks.
    if(anchorView != null && dialog != null && dialog.getWindow() != null){
        /**延时200ms后恢复dialog的原位置*/
        anchorView.postDelayed(new Runnable() {
            @Override
            public void run() {
                //更改回初始样式
                dialog.getWindow().setGravity(savedGravity);
                WindowManager.LayoutParams params=dialog.getWindow().getAttributes();
                params.y=0;
                //重设置一遍样式
                dialog.getWindow().setAttributes(params);
                requestLayout();
            }
        },200);
    }
}

}
