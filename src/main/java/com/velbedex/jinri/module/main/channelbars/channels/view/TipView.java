/*
 * Full overlay that points out one tab. It paints a translucent black wash, then a white rounded
 * shape over the tab's bounds with the tab's channel id written in it. Below that sit a white
 * rounded panel and an arrow pointing up at the tab. setRectTop must be called before the first
 * draw: it stores the anchor bounds, derives the panel top and margins, and adds the inflated
 * content view. onDraw reads all of these. onMeasure records the content view's measured height,
 * which sets the drawn panel's height.
 */
package com.velbedex.jinri.module.main.channelbars.channels.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.velbedex.jinri.R;
import com.velbedex.jinri.module.main.hometab.TabBoundsEvent;
import com.velbedex.jinri.utils.DisplayUtils;

public class TipView extends LinearLayout {
	private static final String LOG_TAG = TipView.class.getSimpleName();
	// 锚点的矩形框
	private Rect mAnchorRect;
	// 锚点框的文字
	private TabBoundsEvent mTabInfo;
	// 提示界面的顶部,y坐标
	private int mTipTop;
	// 箭头中心线的x坐标
	private int mArrowX;
	// view的内容高度
	private int mContentHeight;
	private Paint mFillPaint;
	private TextPaint mTextPaint;
	// 顶部距离
	private int mOffsetY = 90;
	private int mMarginX;
	private View mContentView;

	public TipView(Context context) {
		super(context);

		init(context);
	}

	public TipView(Context context, AttributeSet attrs) {
		super(context, attrs);

		init(context);
	}

	public TipView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		init(context);
	}

	void init(Context context) {
		setGravity(Gravity.CENTER_HORIZONTAL);
		// Giving the LinearLayout a background makes Android call its onDraw, which a ViewGroup
		// otherwise skips.
		setBackgroundColor(0x33000000);

		mFillPaint = new Paint();
		mFillPaint.setStyle(Paint.Style.FILL);
		mFillPaint.setColor(Color.WHITE);

		mTextPaint = new TextPaint();
		mTextPaint.setStyle(Paint.Style.STROKE);
		float textSize = getResources().getDimensionPixelSize(
				R.dimen.channel_bar_new_layout_text_size);
		mTextPaint.setTextSize(textSize);
		int color = getResources().getColor(R.color.channel_bar_text_color_day);
		mTextPaint.setColor(color);

		mContentView = LayoutInflater.from(context).inflate(
				R.layout.channel_tip_view, null);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		// 箭头中心线的x坐标,按view的中心线
		mArrowX = getMeasuredWidth() / 2;
		// Read after super.onMeasure has measured the children. Until setRectTop adds the content
		// view, its measured height stays 0.
		mContentHeight = mContentView.getMeasuredHeight();
	}

	/**
	 * 传入锚点的矩形框
	 * 
	 * @param tabInfo
	 */
	public void setRectTop(TabBoundsEvent tabInfo) {
		mTabInfo = tabInfo;
		this.mAnchorRect = mTabInfo.bounds;
		// For example, an anchor bottom of 150 puts the panel top at 240. topMargin below uses the
		// same sum, so the content view lines up with the drawn panel.
		mTipTop = mAnchorRect.bottom + mOffsetY;
		// 用于修正提示界面中间的箭头位置
		mMarginX = DisplayUtils.dpToPx(75);

		LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		// Same offset as mTipTop, so the inflated content sits on the white panel that
		// drawContentBackground paints.
		layoutParams.topMargin = mAnchorRect.bottom + mOffsetY;
		layoutParams.leftMargin = mMarginX;
		layoutParams.rightMargin = mMarginX;
		mContentView.setLayoutParams(layoutParams);

		// Call only once. A second call adds the same view again, and Android throws because it
		// already has a parent.
		addView(mContentView);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(0x33000000);
		drawContentBackground(canvas);
		drawAnchorRect(canvas);
		drawArrow(canvas);
		drawText(canvas);
	}

	private void drawText(Canvas canvas) {
		float textX = mAnchorRect.left
				+ (mAnchorRect.right - mAnchorRect.left) / 2.0f;
		float textY = mAnchorRect.top
				+ (mAnchorRect.bottom - mAnchorRect.top) / 2.0f;
		float w = mTextPaint.measureText(mTabInfo.channelId);
		textX = textX - (w / 2);
		Paint.FontMetrics fontMetrics = mTextPaint.getFontMetrics();
		// Moves the baseline a quarter of the text height below the anchor's center. With ascent
		// -28 and descent 8, f is 9.
		float f = (fontMetrics.descent - fontMetrics.ascent) / 4;
		textY = textY + f;

		canvas.drawText(mTabInfo.channelId, textX, textY, mTextPaint);
	}

	private void drawAnchorRect(Canvas canvas) {
		// 画矩形框

		RectF rectF = new RectF();
		rectF.left = mAnchorRect.left;
		rectF.right = mAnchorRect.right;
		// Insets the shape 10 px at top and bottom. Its corner radius equals the inset height, so
		// an anchor 80 px high gives a rect 60 px high with radius 60.
		rectF.top = mAnchorRect.top + 10;
		rectF.bottom = mAnchorRect.bottom - 10;
		
		float r = rectF.bottom - rectF.top;
		canvas.drawRoundRect(rectF, r, r, mFillPaint);
	}

	private void drawContentBackground(Canvas canvas) {
		RectF rectF = new RectF();
		rectF.left = mMarginX;
		rectF.top = mTipTop;
		rectF.right = getMeasuredWidth() - mMarginX;
		// Spans the width minus mMarginX on each side, matching the content view's margins, and
		// runs mContentHeight down from mTipTop.
		rectF.bottom = rectF.top + mContentHeight;
		// 画提示界面的圆角
		canvas.drawRoundRect(rectF, 20, 20, mFillPaint);
	}

	private void drawArrow(Canvas canvas) {
		// 箭头的x坐标,对准锚点框的中心
		mArrowX = (mAnchorRect.right - mAnchorRect.left) / 2 + mAnchorRect.left;
		
		int px60 = 60;
		// Keeps the arrow at least 60 px left of the panel's right edge. With a width of 1080 and
		// a margin of 150, the limit is 870, so an anchor centered at 1000 draws the arrow at 870.
		if (mArrowX > getMeasuredWidth() - mMarginX - px60) {
			mArrowX =getMeasuredWidth() - mMarginX - px60;
		}

		// Path 绘制三角形
		Path path = new Path();
		int px25 = 25;
		int px5 = 5;
		int px45 = 45;
		int px51 = 51;
		// Outlines a 50 px wide base on the panel top, rising 45 px to a tip. The tip is rounded
		// by a quadratic curve through a control point 51 px up. Filling closes the path back to
		// the start.
		path.moveTo(mArrowX - px25, mTipTop);
		path.lineTo(mArrowX - px5, mTipTop - px45);
		path.quadTo(mArrowX, mTipTop - px51, mArrowX + px5, mTipTop - px45);// 前两个参数是中间控制点的坐标
		path.lineTo(mArrowX + px25, mTipTop);

		canvas.drawPath(path, mFillPaint);
	}
}
