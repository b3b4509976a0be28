/*
 * Shows the description footer under a full-size image preview: an index label such as "3/10", a
 * description inside a scroll area whose height is capped, and download and share buttons whose
 * click handlers come from outside. Construction inflates the layout, and measureLineHeights lays
 * out off-screen TextViews to learn two heights at the current width spec: one line, and a
 * collapsed block of five lines in portrait or three in landscape. Each setText call that brings
 * new text stores it and runs adjustScrollHeight, which measures the real text against those two
 * heights to size the scroll view. setOrientation recomputes the width spec on every call but
 * remeasures and resizes only when the orientation flips. setNeedDispatchManual can route all
 * touches straight to the scroll view.
 */
package com.velbedex.jinri.module.exportedui.view;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velbedex.jinri.R;
import com.velbedex.jinri.utils.DisplayUtils;
import com.velbedex.jinri.utils.StringUtils;

/**
 * 大图浏览下方的描述框的控件
 */
public class ImagePreviewFooter extends ImageDescriptionViewBase implements
        View.OnClickListener {

    /**
     * Orientation last applied by setOrientation. It starts false (portrait), so the first
     * landscape call counts as a change and triggers a remeasure.
     */
    private boolean isLandscape;

    private RelativeLayout rootView;

    private ScrollViewEx scrollView;

    private TextView descriptionText;

    private TextView descriptionNum;

    private View descContext;
    private View paddingBottomView;

    private ImageView picDownload;
    private ImageView picShare;

    private int descOneLineHeight = 0;

    /**
     * Height of the plain sample text cut to one line. adjustScrollHeight treats it, plus 2 px, as
     * the smallest scroll-area height.
     */
    private int oneLineHeight = 0;

    private int descFiveLineHeight = 0;

    /**
     * Height of the plain sample text cut to five lines in portrait or three in landscape.
     * adjustScrollHeight caps the scroll area at this value plus 2 px.
     */
    private int collapsedHeight = 0;

    /**
     * Extra space between lines in the measuring TextViews, converted from 5 dp to pixels.
     */
    private int lineSpacing = DisplayUtils.dpToPx(5.0f);

    private int textColor = Color.parseColor("#ff595d63");

    private int hintTextColor = Color.parseColor("#ff888888");


    /**
     * Exact measuring width: screen width minus 100 dp. setOrientation replaces it with screen
     * height minus 100 dp in landscape.
     */
    private int widthSpec = MeasureSpec.makeMeasureSpec(
            DisplayUtils.getScreenWidth() - DisplayUtils.dpToPx(100),
            MeasureSpec.EXACTLY);

    /**
     * Every measurement may grow up to 1200 px tall, so the max-lines limit set on each TextView
     * decides the measured height.
     */
    private int heightSpec = MeasureSpec.makeMeasureSpec(1200,
            MeasureSpec.AT_MOST);

    /**
     * When true, dispatchTouchEvent passes every event straight to the scroll view and bypasses
     * the normal dispatch of this group.
     */
    boolean needDispatchManual = false;

    public ImagePreviewFooter(Context context) {
        super(context);
        init(context);
    }

    public ImagePreviewFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ImagePreviewFooter(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Children are looked up only once, so the inflated layout must contain each of these ids.
     */
    private void init(Context context) {
        this.context = context;

        LayoutInflater.from(context).inflate(
                R.layout.image_description_view_layout_1, this,
                true);

        rootView = this;

        scrollView = (ScrollViewEx) findViewById(R.id.description_scroll_view);
        descriptionText = (TextView) findViewById(R.id.description_tx_view);
        descriptionNum = (TextView) findViewById(R.id.description_num);
        descContext = findViewById(R.id.desc_context);
        paddingBottomView = findViewById(R.id.padding_bottom_view);


        //设置下载按钮和分享按钮
        picDownload = (ImageView) findViewById(R.id.pic_download);
        picShare = (ImageView) findViewById(R.id.pic_share);

        // The cached heights must exist before any setText reaches adjustScrollHeight. Without
        // this step both bounds would stay 0.
        measureLineHeights();
        showDescription();
    }

    /**
     * 设置图片下载监听
     *
     * @param l
     */
    public void setPicDownloadListener(OnClickListener l) {
        picDownload.setOnClickListener(l);
    }

    /**
     * 设置分享监听
     *
     * @param l
     */
    public void setPicShareListener(OnClickListener l) {
        picShare.setOnClickListener(l);
    }

    public ImageView getBtn_pic_download() {
        return picDownload;
    }

    public ImageView getBtn_pic_share() {
        return picShare;
    }

    @Override
    public void setText(int index, int groupSize, String text) {
        if (text == null) {
            text = "";
        }

        // The orientation is read again on each call, so the width spec matches the screen before
        // anything is measured.
        boolean isLandscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        setOrientation(isLandscape);

        showDescription = true;

        descriptionNum.setText(index + "/" + groupSize);
        descriptionNum.setVisibility(View.VISIBLE);

        if (StringUtils.isEmpty((CharSequence) text)) {
            // 没有描述时由序号显示背景
            descriptionNum
                    .setBackgroundResource(R.drawable.image_desc_background_small);
            descContext.setBackgroundResource(0);
        } else {
            descriptionNum.setBackgroundResource(0);
            descContext
                    .setBackgroundResource(R.drawable.image_desc_background_small);
        }

        // The view shows the half-width form, but applyDescription stores the raw string. The
        // equality check below therefore compares raw strings.
        descriptionText.setText(StringUtils.toHalfWidth(text));

        // For the same description the scroll area is already sized, so the view only scrolls back
        // to the top.
        if (description != null && description.equals(text)) {
            // 重置滚动位置
            scrollView.scrollTo(0, 0);
            scrollView.flashScrollbars();
            return;
        }

        applyDescription(text);

    }

    @Override
    public void setText(String text) {
        if (text == null) {
            text = "";
        }

        showDescription = false;

        if (description != null && description.equals(text)) {
            // 重置滚动位置
            scrollView.scrollTo(0, 0);
            scrollView.flashScrollbars();
            return;
        }

        final int descTextSize = getResources().getDimensionPixelSize(
                R.dimen.image_description_view_text_size);

        descriptionText.setTextSize(TypedValue.COMPLEX_UNIT_PX, descTextSize);

        descriptionText.setText(text);

        applyDescription(text);
    }

    @Override
    public void setOrientation(boolean isLandscape) {
        if (isLandscape) {
            widthSpec = MeasureSpec.makeMeasureSpec(DisplayUtils.getScreenHeight()
                            - DisplayUtils.dpToPx(100),
                    MeasureSpec.EXACTLY);
        } else {
            widthSpec = MeasureSpec.makeMeasureSpec(DisplayUtils.getScreenWidth()
                            - DisplayUtils.dpToPx(100),
                    MeasureSpec.EXACTLY);
        }

        if (this.isLandscape != isLandscape) {
            this.isLandscape = isLandscape;
            // This must come before adjustScrollHeight, which reads the heights measured for the
            // new width and line limit.
            measureLineHeights();
            adjustScrollHeight();
            refreshInputLayout();
        }
    }

    @Override
    protected void refreshInputLayout() {
        paddingBottomView.setVisibility(haveInputView ? View.VISIBLE
                : View.GONE);
    }

    /**
     * Storing the text lets a later setText with the same string skip resizing. It also clears the
     * root background that showDescription set.
     */
    private void applyDescription(String description) {
        this.description = description;

        adjustScrollHeight();
        invalidate();

        rootView.setBackgroundDrawable(null);
    }

    /**
     * Runs from init, so the scroll background stays until the first applyDescription removes it.
     */
    public void showDescription() {
        showIndex = true;

        scrollView.setVisibility(View.VISIBLE);

        rootView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.photo_detail_scroll_bg));

        invalidate();
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * 测量描述文字在不同最大行数下的高度
     */
    private void measureLineHeights() {

        // 测量字体的高度
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        TextView text = new TextView(context);
        text.setLayoutParams(params);
        text.setEllipsize(TextUtils.TruncateAt.END);
        text.setLineSpacing(lineSpacing, 1.0f);
        final int descTextSize = getResources().getDimensionPixelSize(
                R.dimen.image_description_view_text_size);
        text.setTextSize(TypedValue.COMPLEX_UNIT_PX, descTextSize);
        text.setText(buildIndexText(
                2,
                10,
                "设置\n足够\n长的\n字符\n串看\n看最\n大4行\n是多\n高。宽度要小，高度要大"));

        text.setMaxLines(1);
        text.measure(widthSpec, heightSpec);
        descOneLineHeight = text.getMeasuredHeight();

        text.setMaxLines(5);
        text.measure(widthSpec, heightSpec);
        descFiveLineHeight = text.getMeasuredHeight();

        text = new TextView(context); // 另一个测量高度的TV
        text.setLayoutParams(params);
        text.setEllipsize(TextUtils.TruncateAt.END);
        text.setLineSpacing(lineSpacing, 1.0f);
        text.setTextSize(TypedValue.COMPLEX_UNIT_PX, descTextSize);
        text.setText("设置\n足够\n长的\n字符\n串看\n看最\n大4行\n是多\n高。宽度要小，高度要大");
        text.setMaxLines(1);
        text.measure(widthSpec, heightSpec);
        oneLineHeight = text.getMeasuredHeight();
        // Reads the field, which setOrientation updates before calling this method, so the
        // collapsed height follows the new orientation.
        text.setMaxLines(isLandscape ? 3 : 5);
        text.measure(widthSpec, heightSpec);
        collapsedHeight = text.getMeasuredHeight();
    }

    /**
     * 设置描述滚动区域的高度
     */
    private void adjustScrollHeight() {

        int minHeight = 0;
        int maxHeight = 0;

        maxHeight = oneLineHeight;
        minHeight = collapsedHeight;

        // 测量字体的高度
        descriptionText.measure(widthSpec, heightSpec);

        int lineHeight = descriptionText.getMeasuredHeight();

        ViewGroup.LayoutParams srollParams = scrollView.getLayoutParams();

        FrameLayout.LayoutParams textParams = (FrameLayout.LayoutParams) descriptionText
                .getLayoutParams();

        // The text is taller than one line (with 2 px of slack).
        if (lineHeight > maxHeight + 2) {

            // The text is taller than the collapsed block, so the scroll area stops at that block
            // and the rest scrolls.
            if (lineHeight > minHeight + 2) {
                // 最大不超过折叠时的行数
                srollParams.height = minHeight + 2;

                textParams.gravity = Gravity.LEFT;

                descriptionText.setLayoutParams(textParams);
            } else {
                srollParams.height = lineHeight + 2;

                // Layout params are reassigned only when the gravity changes, because
                // setLayoutParams requests a new layout.
                if (Gravity.BOTTOM != textParams.gravity) {
                    textParams.gravity = Gravity.BOTTOM;

                    descriptionText.setLayoutParams(textParams);
                }
            }
        } else {
            // The text fits in one line, so the area is one line plus 2 px.
            srollParams.height = maxHeight + 2;
        }

        scrollView.setLayoutParams(srollParams);

        // 重置滚动位置
        scrollView.scrollTo(0, 0);
        scrollView.flashScrollbars();
    }

    public void setNeedDispatchManual(boolean needDispatchManual) {
        this.needDispatchManual = needDispatchManual;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // 重写dispatchTouchEvent
        // 需要手动分发时，将事件交给ScrollViewEx处理
        boolean superTouch = false;
        try {
            if (needDispatchManual) {
                superTouch = scrollView.dispatchTouchEvent(event);
            } else {
                superTouch = super.dispatchTouchEvent(event);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return superTouch;
    }
}
