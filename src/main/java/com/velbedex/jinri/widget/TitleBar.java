/*
 * Inflates a title bar with a centred title, a back button on the left, one or two right-hand
 * buttons, a tips view and a second-button container, then applies XML attributes for visibility,
 * text and icons. The constructors chain to the three-argument one, which must find the child
 * views before reading attributes because the attribute step writes into them. A close button for
 * the left side is created only on first request. A one-shot global-layout listener sets equal
 * left and right margins on the title, the width of the wider button side, so the title stays
 * centred whatever the buttons measure.
 */
package com.velbedex.jinri.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velbedex.jinri.R;
import com.velbedex.jinri.StyleAttrs;
import com.velbedex.jinri.utils.StringUtils;

/**
 * 通用标题栏
 */
public class TitleBar extends RelativeLayout {
    protected Context context;
    protected TextView titleTextView;
    protected TextView leftBtn;
    protected TextView secondLeftBtn;
    protected TextView tipsView;
    protected TextView rightBtn;
    protected TextView secondRightBtn;
    protected ViewStub referrerBackStub;
    /**
     * One instance is reused; it unregisters itself after each run, so every
     * registerLayoutListener call buys one more margin pass.
     */
    protected ViewTreeObserver.OnGlobalLayoutListener layoutListener;

    //第二按钮所在的容器
    protected LinearLayout secondContainer;

    public TitleBar(Context context) {
        this(context, null);
    }

    public TitleBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TitleBar(Context context, AttributeSet attrs,	int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initViews(context);
        applyAttributes(attrs);
    }

    /**
     * 加载子view的xml并完成绑定操作
     */
    protected void initViews(Context context) {
        // Passing this as root attaches the layout's children directly to the bar.
        LayoutInflater.from(context).inflate(R.layout.view_title_bar, this);
        titleTextView = (TextView) findViewById(R.id.text_title);
        leftBtn = (TextView) findViewById(R.id.btn_back);
        rightBtn = (TextView) findViewById(R.id.btn_share);
        secondRightBtn=(TextView) findViewById(R.id.btn_second_right);
        referrerBackStub = (ViewStub) findViewById(R.id.referrer_back_stub);
        tipsView = (TextView)findViewById(R.id.tips);
        secondContainer = (LinearLayout)findViewById(R.id.second_container);
        // Margins can only be computed after measuring, so the adjustment waits for the first
        // layout.
        registerLayoutListener();
    }

    /**
     * 获取标签值（有些为自定义的标签值，在styles.xml里有配置）
     * @param attrs
     */
    protected void applyAttributes(AttributeSet attrs) {
        // Both default-style arguments are 0, so values come only from the XML attributes and the
        // theme; the index arguments below are positions in the StyleAttrs.Styleable.TitleBar
        // array and must keep its order.
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, StyleAttrs.Styleable.TitleBar, 0, 0);
        // Title and left button default to visible, the right and second right buttons to hidden.
        titleTextView.setVisibility(a.getBoolean(0, true) ? View.VISIBLE : View.GONE);
        setTitleText(a.getString(1));
        leftBtn.setVisibility(a.getBoolean(2, true) ? View.VISIBLE : View.GONE);
        setLeftBtnText(a.getString(5));
        // An explicit icon at index 11 wins; otherwise the flag at index 8, true by default,
        // chooses the stock back icon or none (0). With neither attribute set the result is
        // R.drawable.title_back_btn.
        setLeftBtnDrawable(a.getResourceId(11, a.getBoolean(8, true) ? R.drawable.title_back_btn : 0));
        rightBtn.setVisibility(a.getBoolean(3, false) ? View.VISIBLE : View.GONE);
        setRightBtnText(a.getString(6));
        secondRightBtn.setVisibility(a.getBoolean(4, false) ? View.VISIBLE : View.GONE);
        setSecondRightBtnText(a.getString(7));
        // Same pattern as the left icon: index 12 or 13 wins, else flags 9 and 10 choose the stock
        // share icon or none.
        setRightBtnDrawable(a.getResourceId(12, a.getBoolean(9, true) ? R.drawable.title_share_btn : 0));
        setSecondRightBtnDrawable(a.getResourceId(13, a.getBoolean(10, true) ? R.drawable.title_share_btn : 0));
        // The TypedArray must not be read after this.
        a.recycle();
    }

    public void setTitleText(int titleResId) {
        setTitleText(getResources().getString(titleResId));
    }

    public void setTitleTextBg(int titleResId) {
        ViewGroup.LayoutParams params = titleTextView.getLayoutParams();
        // The cast requires a bitmap resource; the title view is resized to the bitmap's pixel
        // size before the background is set.
        Bitmap bitmap = ((BitmapDrawable) getResources().getDrawable(titleResId)).getBitmap();
        params.width = bitmap.getWidth();
        params.height = bitmap.getHeight();
        titleTextView.setLayoutParams(params);
        titleTextView.setBackgroundResource(titleResId);
    }

    /**
     * Returns the current title text
     *
     * @return current title text
     */
    public CharSequence getTitleText() {
        return titleTextView.getText();
    }

    /**
     * Changes the current title text
     *
     * @param newTitleText
     */
    public void setTitleText(CharSequence newTitleText) {
        titleTextView.setText(newTitleText);
    }

    public TextView getLeftBtn() {
        return leftBtn;
    }

    public TextView getTitleTextView() {
        return titleTextView;
    }

    public TextView getRightBtn() {
        return rightBtn;
    }

    public TextView getSecondRightBtn(){ return secondRightBtn;}

    public void setLeftBtnText(CharSequence text) {
        leftBtn.setText(text);
        // Icon-to-text spacing depends on whether text exists, so it is recomputed on every text
        // change.
        updateLeftBtnPadding();
    }

    public void setLeftBtnTextColor(int color) {
        leftBtn.setTextColor(color);
    }

    public void setOnTipsClickListener(View.OnClickListener listener) {
        tipsView.setOnClickListener(listener);
    }

    public CharSequence getLeftBtnText() {
        return leftBtn.getText();
    }

    public void setLeftBtnText(int textId) {
        setLeftBtnText(getResources().getString(textId));
    }

    public void showLeftBtn() {
        leftBtn.setVisibility(View.VISIBLE);
    }

    public void showRightBtn() {
        rightBtn.setVisibility(View.VISIBLE);
    }

    public void hideRightBtn() {
        rightBtn.setVisibility(View.GONE);
    }

    public void showTitleText() {
        titleTextView.setVisibility(View.VISIBLE);
    }

    /**
     * Adds half the height to the on-screen top; a top of 100 and height of 48 give 124. Before
     * layout the height is 0.
     */
    public int getTitleTextAbsoluteMiddleY() {
        int[] location = new int[]{0, 0};
        titleTextView.getLocationOnScreen(location);
        return location[1] + titleTextView.getHeight() / 2;
    }

    public void setRightBtnText(CharSequence text) {
        rightBtn.setText(text);
    }

    /**
     * Converts to String, unlike getLeftBtnText which returns the view's CharSequence.
     */
    public String getRightBtnText() {
        return rightBtn.getText().toString();
    }

    public void setRightBtnText(int textId) {
        setRightBtnText(getResources().getString(textId));
    }

    public void setSecondRightBtnText(CharSequence text){
        secondRightBtn.setText(text);
    }

    public String getSecondRightBtnText() {
        return secondRightBtn.getText().toString();
    }

    public void setSecondRightBtnText(int textId) {
        setSecondRightBtnText(getResources().getString(textId));
    }

    public void setLeftBtnContentDescription(String contentDescription) {
        leftBtn.setContentDescription(contentDescription);
    }

    public void setRightBtnContentDescription(String contentDescription) {
        rightBtn.setContentDescription(contentDescription);
    }

    public void setTitleContentDescription(String contentDescription) {
        titleTextView.setContentDescription(contentDescription);
    }

    public void setOnLeftBtnClickListener(OnClickListener listener) {
        leftBtn.setOnClickListener(listener);
    }

    public void setOnRightBtnClickListener(OnClickListener listener) {
        rightBtn.setOnClickListener(listener);
    }

    public void setOnSecondRightBtnClickListener(OnClickListener listener){
        secondRightBtn.setOnClickListener(listener);
    }

    public void setOnTitleClickListener(OnClickListener listener) {
        titleTextView.setOnClickListener(listener);
    }

    public void setLeftBtnDrawable(int resId) {
        leftBtn.setCompoundDrawablesWithIntrinsicBounds(resId, 0, 0, 0);
        // Only the left padding changes: the text-only value when the icon is removed, the button
        // value when one is set.
        if (resId == 0) {
            leftBtn.setPadding(getResources().getDimensionPixelSize(R.dimen.title_bar_left_right_text_only_padding), leftBtn.getPaddingTop(), leftBtn.getPaddingRight(), leftBtn.getPaddingBottom());
        } else {
            leftBtn.setPadding(getResources().getDimensionPixelSize(R.dimen.title_bar_btn_padding), leftBtn.getPaddingTop(), leftBtn.getPaddingRight(), leftBtn.getPaddingBottom());
        }
        updateLeftBtnPadding();
    }

    protected void updateLeftBtnPadding() {
        // 左按钮文字为空时去掉图文间距
        if (!StringUtils.isEmpty((CharSequence) leftBtn.getText().toString().trim())) {
            // Non-blank text gets this dimension as icon spacing; text that is empty or only
            // whitespace, after the trim above, gets 0.
            leftBtn.setCompoundDrawablePadding(getResources().getDimensionPixelSize(R.dimen.title_back_btn_negative_padding));
        } else {
            leftBtn.setCompoundDrawablePadding(0);
        }
    }

    public void resetRightBtnDrawable() {
        setRightBtnDrawable(0);
    }

    public void setRightBtnDrawable(int resId) {
        rightBtn.setCompoundDrawablesWithIntrinsicBounds(resId, 0, 0, 0);
        // Mirrors setLeftBtnDrawable but adjusts the right padding, and leaves compound-drawable
        // spacing untouched.
        if (resId == 0) {
            rightBtn.setPadding(rightBtn.getPaddingLeft(), rightBtn.getPaddingTop(), getResources().getDimensionPixelSize(R.dimen.title_bar_left_right_text_only_padding), rightBtn.getPaddingBottom());
        } else {
            rightBtn.setPadding(rightBtn.getPaddingLeft(), rightBtn.getPaddingTop(), getResources().getDimensionPixelSize(R.dimen.title_bar_btn_padding), rightBtn.getPaddingBottom());
        }
    }

    public void setSecondRightBtnDrawable(int resId) {
        // No padding adjustment is made for the second right button.
        secondRightBtn.setCompoundDrawablesWithIntrinsicBounds(resId, 0, 0, 0);
    }

    /**
     * Builds the close button once, placed right of the back button and hidden; callers must make
     * it visible for it to show and to be counted in the title margins.
     */
    protected void ensureSecondLeftBtn() {
        if (secondLeftBtn == null) {
            secondLeftBtn = new TextView(context);
            secondLeftBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.titlebar_left_right_text_size));
            secondLeftBtn.setTextColor(ContextCompat.getColor(context, R.color.menusetting_title_text_color));
            secondLeftBtn.setText(R.string.close);
            secondLeftBtn.setSingleLine(true);
            secondLeftBtn.setIncludeFontPadding(false);
            secondLeftBtn.setGravity(Gravity.CENTER);
            LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            params.addRule(RelativeLayout.RIGHT_OF, R.id.btn_back);
            params.addRule(RelativeLayout.CENTER_VERTICAL);
            params.leftMargin = getResources().getDimensionPixelSize(R.dimen.titlebar_webview_close_btn_margin_left);
            secondLeftBtn.setLayoutParams(params);
            secondLeftBtn.setVisibility(View.GONE);
            addView(secondLeftBtn);
            // Re-registers the one-shot listener so the next layout reconsiders margins with this
            // view present.
            registerLayoutListener();
        }
    }

    public void setOnSecondLeftBtnClickListener(OnClickListener listener) {
        ensureSecondLeftBtn();
        secondLeftBtn.setOnClickListener(listener);
    }

    protected void registerLayoutListener() {
        if (layoutListener == null) {
            layoutListener = new LayoutListener();
        }
        // No removal is needed first because the listener removes itself after running.
        getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    public View getReferrerBackBtnWrapper() {
        // May be null; adjustMargins checks for that before using it.
        return referrerBackBtnWrapper;
    }

    public LinearLayout getSecondContainer() {
        return secondContainer;
    }

    public void setSecondContainerVisiblity(int visiblity){
        secondContainer.setVisibility(visiblity);
    }

    public void setTitleViewTransparent(){
        if(titleTextView != null){
            titleTextView.setBackgroundDrawable(getResources().getDrawable(R.drawable.transparent_pic_240));
        }
    }

    protected View referrerBackBtnWrapper;

    protected class LayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
        @Override
        public void onGlobalLayout() {
            // Margins are adjusted first, then the listener detaches so later layouts do not
            // repeat the work.
            adjustMargins();
            if (Build.VERSION.SDK_INT >= 16) {
                // removeOnGlobalLayoutListener exists from API 16; older releases only have the
                // deprecated removeGlobalOnLayoutListener.
                getViewTreeObserver().removeOnGlobalLayoutListener(this);
            } else {
                getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        }

        protected void adjustMargins() {
            LayoutParams leftBtnLayoutParams = (LayoutParams) leftBtn.getLayoutParams();
            // Each side's width is measured width plus both margins, using sizes from the layout
            // pass just completed.
            int leftWidth = leftBtn.getMeasuredWidth() + leftBtnLayoutParams.leftMargin + leftBtnLayoutParams.rightMargin;
            LayoutParams rightBtnLayoutParams = (LayoutParams) rightBtn.getLayoutParams();
            int rightWidth = rightBtn.getMeasuredWidth() + rightBtnLayoutParams.leftMargin + rightBtnLayoutParams.rightMargin;
            // A second button on either side counts only while VISIBLE, adding its width and both
            // margins.
            if (secondLeftBtn != null && secondLeftBtn.getVisibility() == View.VISIBLE) {
                LayoutParams secondLeftBtnLayoutParams = (LayoutParams) secondLeftBtn.getLayoutParams();
                int secondLeftWidth = secondLeftBtn.getMeasuredWidth() + secondLeftBtnLayoutParams.leftMargin;
                leftWidth += secondLeftWidth + secondLeftBtnLayoutParams.rightMargin;
            }
            if(secondRightBtn != null && secondRightBtn.getVisibility() == View.VISIBLE){
                LayoutParams secondRightBtnLayoutParams = (LayoutParams) secondRightBtn.getLayoutParams();
                int secondRightWidth = secondRightBtn.getMeasuredWidth() + secondRightBtnLayoutParams.leftMargin;
                rightWidth += secondRightWidth + secondRightBtnLayoutParams.rightMargin;
            }
            LayoutParams titleTextLayoutParams = (LayoutParams) titleTextView.getLayoutParams();
            // Both title margins take the wider side; left 120 px and right 80 px give 120 on
            // each, keeping the title centred.
            titleTextLayoutParams.leftMargin = titleTextLayoutParams.rightMargin = Math.max(leftWidth, rightWidth);
            // The params were changed in place, so a new layout must be requested to apply them.
            titleTextView.requestLayout();
            // The referrer wrapper gets the same margins only when the left button has text and
            // the wrapper exists and is visible.
            if(leftBtn.getText().length() > 0 && referrerBackBtnWrapper != null && referrerBackBtnWrapper.getVisibility() == VISIBLE){
                LayoutParams referrerBackBtnLayoutParams = (LayoutParams) referrerBackBtnWrapper.getLayoutParams();
                referrerBackBtnLayoutParams.leftMargin = referrerBackBtnLayoutParams.rightMargin = Math.max(leftWidth, rightWidth);
                referrerBackBtnWrapper.requestLayout();
            }
        }
    }
}
