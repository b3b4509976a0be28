/*
 * Infers that the soft keyboard was shown or hidden from changes in this layout's own height, and
 * reports it to an optional listener. A shrink larger than 100 dp counts as shown, with the shrink
 * as the keyboard height. A first layout (old height 0) is ignored.
 */
package com.velbedex.jinri.module.exportedui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.velbedex.jinri.utils.DisplayUtils;

/**
 * 输入法被调出事件产生的View
 */
public class InputMethodEventView extends RelativeLayout{
    /**
     * Computed once when the class loads, so later changes in screen size are not reflected.
     */
    private static final int halfScreenHeight = DisplayUtils.getScreenHeight()/2;

    private static final int minKeyboardHeight = DisplayUtils.dpToPx(100);

    public InputMethodEventView(Context context) {super(context);}

    public InputMethodEventView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InputMethodEventView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    InputMethodChangeListener inputMethodListener;

    public void setInputMethodChangeListener(InputMethodChangeListener inputMethodListener){
        this.inputMethodListener = inputMethodListener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if(null != inputMethodListener){
            //如果oldh-h 大于 minKeyboardHeight， 表示键盘显示中
            if(oldh - h > minKeyboardHeight){
                inputMethodListener.onKeyboardShown(Math.abs(oldh - h));
            }
            //键盘隐藏时可能的误操作，第一次 oldh == 0 ,略过
            //通过变化高度小于一半的屏幕高度， 并且增加的高度大于最小高度, 判断键盘已隐藏
            else if(0 == oldh){

            }else if(DisplayUtils.getScreenHeight()- h< halfScreenHeight && h - oldh > minKeyboardHeight){
                inputMethodListener.onKeyboardHidden();
            }
        }
    }

    public interface InputMethodChangeListener{
        public void onKeyboardShown(int keyboardHeight);

        public void onKeyboardHidden();
    }
}
