/*
 * Renders one channel-bar label as a text view. bindChannel attaches a channel and a text style,
 * layoutItem sizes the view from the channel name or its compound drawables plus the gap between
 * channels, and onDraw overlays a red-dot drawable for channels added from detail. onDraw places
 * the dot using textHeight, channelGapPx and redDot, so textHeight must be filled in through
 * getTextHeight or setTextHeight, and a dot drawable must be set before a tipped item draws.
 * bindChannel should run before layoutItem, because layoutItem reads the channel name and the
 * compound drawables that bindChannel clears.
 */
package com.velbedex.jinri.module.main.hometab;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velbedex.jinri.R;
import com.velbedex.jinri.module.main.channelbars.channels.channel.Channel;
import com.velbedex.jinri.utils.StringUtils;

/**
 *  频道栏项目视图
 */
public class ChannelItem extends TextView {


    /**
     * 频道对象
     */
    private Channel channel;
    /**
     * Width and height recorded by layoutItem; the height receives layoutItem's capacityWidth
     * argument.
     */
    private int fixedWidth;
    private int fixedHeight;
    /**
     * 文字的高度
     */
    private int textHeight;

    /**
     * 是否需要显示提示
     */
    private boolean needShowTips;

    /**
     * 添加的频道之间的空间
     */
    private int channelGapPx;

    // 需要显示的字数
    protected static int defaultPadding = 4;
    /**
     * onDraw draws this whenever needShowTips is true, so it must be set before such an item is
     * drawn.
     */
    private Drawable redDot;

    public ChannelItem(Context context) {
        super(context);
    }

    public ChannelItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChannelItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public int getFixedWidth() {
        return fixedWidth;
    }

    public void setFixedWidth(int fixedWidth) {
        this.fixedWidth = fixedWidth;
    }

    public int getFixedHeight() {
        return fixedHeight;
    }

    public void setFixedHeight(int fixedHeight) {
        this.fixedHeight = fixedHeight;
    }

    public void setChannelGapPx(int channelGapPx) {
        this.channelGapPx = channelGapPx;
    }

    public void setRedDot(Drawable redDot) {
        this.redDot = redDot;
    }

    public void setNeedShowTips(boolean needShowTips) {
        this.needShowTips = needShowTips;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if(needShowTips)
        {
            int save = canvas.save();
            int height = getHeight();
            // Moves the origin so the dot's horizontal centre sits half a gap in from the right
            // edge, which is the right end of centred text, and its bottom touches the top of
            // vertically centred text. Example: width 120, gap 40, dot 10x10, height 80,
            // textHeight 30 gives x = 120 - 20 - 5 = 95 and y = (80 - 30) / 2 - 10 = 15.
            canvas.translate(getWidth() - channelGapPx / 2 - redDot.getIntrinsicWidth()/2, (height - textHeight) / 2 - redDot.getIntrinsicHeight());
            redDot.setBounds(0, 0, redDot.getIntrinsicWidth(), redDot.getIntrinsicHeight());
            redDot.draw(canvas);
            // Restoring the saved state keeps the translation from affecting later drawing.
            canvas.restoreToCount(save);
        }
    }

    /**
     * 绑定频道并设置文字样式。
     *
     * @param channel 绑定的频道
     */
    public void bindChannel(Channel channel, float textSize, int textColor) {
        this.channel = channel;

        // Long names end with an ellipsis; the size is given in raw pixels, not scaled units.
        setEllipsize(TextUtils.TruncateAt.END);
        setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        setTextColor(textColor);

        // 清除文字四周的图标
        setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
    }

    public void setBold(boolean bold) {
        getPaint().setFakeBoldText(bold);
    }

    /**
     * 获取文字的高度
     */
    public int getTextHeight() {
        String chlName = getChlName();
        Rect bounds = new Rect();
        // The height comes from the bounds of the first character alone, and the result is cached
        // in textHeight, where onDraw uses it to place the dot.
        getPaint().getTextBounds(chlName, 0, 1, bounds);
        textHeight = bounds.height();
        return textHeight;
    }

    public void setTextHeight(int textHeight) {
        this.textHeight = textHeight;
    }

    /**
     * 频道名称，按限定字数截断
     *
     * @return 频道名称，没有频道时为空串
     */
    private String getChlName() {
        // The name is passed through StringUtils.truncateByWidth with defaultPadding as its limit,
        // and the same string is used both for measuring and for display.
        return channel != null
                ? StringUtils.truncateByWidth(channel.getChannelName(), defaultPadding)
                : "";
    }

    /**
     * 判断频道项目是否有图标
     *
     * @return true: 有图标
     */
    private boolean hasCompoundDrawables() {
        // Returns true if any of the four compound drawables (left, top, right, bottom) is
        // non-null.
        Drawable[] draws = getCompoundDrawables();

        for (Drawable drawable : draws) {
            if (drawable != null) {
                return true;
            }
        }

        return false;
    }

    /**
     * 获取左右图标的宽度
     */
    private int getDrawableWidth() {
        Drawable[] draws = getCompoundDrawables();
        // Indexes 0 and 2 are the left and right drawables; top and bottom add no width. Each side
        // that is present counts its intrinsic width plus the compound padding.
        Drawable left = draws[0];
        Drawable right = draws[2];
        int leftPad = 0;
        int rightPad = 0;
        if (left != null) {
            leftPad = left.getIntrinsicWidth() + getCompoundDrawablePadding();
        }
        if (right != null) {
            rightPad = right.getIntrinsicWidth() + getCompoundDrawablePadding();
        }
        return leftPad + rightPad;
    }

    /**
     * 布局控件
     *
     * @param fixedWidth    频道序号，0 为第一个频道
     * @param channelGapPx  频道之间的间距
     * @param capacityWidth 控件高度
     * @return 控件宽度
     */
    public int layoutItem(int fixedWidth, int channelGapPx, int capacityWidth, View.OnClickListener listener) {
        int channelWidth; // 控件宽度
        // With icons, the width is the icons alone and no text is shown (see below); otherwise it
        // is the measured name, truncated to whole pixels.
        if (hasCompoundDrawables()) {
            channelWidth = getDrawableWidth();
        } else {
            float textWidth = getPaint().measureText(getChlName());
            channelWidth = (int) textWidth;
        }
        int actualWidth = channelWidth + channelGapPx; //实际申请空间长度 = 控件长度 + 空隙长度
        int paddingLeft = 0;
        // A first item (fixedWidth 0) keeps only half a gap and adds the title-bar left margin as
        // left padding. Example: a 60 px name, a 40 px gap and a 16 px margin give 60 + 20 + 16 =
        // 96, while any later item gets 60 + 40 = 100.
        if (fixedWidth == 0) {
            // 第一个频道：左侧留出标题栏边距，只加一半空隙
            paddingLeft = getResources().getDimensionPixelSize(R.dimen.titlebar_left_margin);
            actualWidth = channelWidth + channelGapPx / 2 + paddingLeft;
        }

        setWidth(actualWidth);
        setFixedWidth(actualWidth);
        setFixedHeight(capacityWidth);

        // The layout width is wrap-content, so the width passed to setWidth decides the size; the
        // height fills the parent.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.CENTER;

        // The first item's text starts just after the margin padding; other items are centred,
        // which leaves half a gap on each side.
        if (fixedWidth == 0) {
            setPadding(paddingLeft, 0, 0, 0);
            setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        } else {
            setGravity(Gravity.CENTER);
        }
        setLayoutParams(params);

        String chlName = "";
        if (!hasCompoundDrawables()) {
            chlName = getChlName();
        }

        setText(chlName);
        // The fixedWidth argument is stored as the view tag, so one shared listener can read it
        // from the clicked view.
        setTag(fixedWidth);
        setOnClickListener(listener);

        setTextHeight(textHeight);
        setChannelGapPx(channelGapPx);
        setRedDot(redDot);

        // The dot shows only for a bound channel whose isAddFromDetail is true; with no channel it
        // stays off.
        setNeedShowTips(channel != null && channel.isAddFromDetail());

        return actualWidth;
    }
}
