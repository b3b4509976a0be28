/*
 * Single-line, vertically centered TextView that ellipsizes at the end. Unless an attribute hides
 * it, a left compound drawable shows a color block. The block's color comes from styled attribute
 * index 0 and falls back to a resource color. The header setting is read once in the constructor
 * and not changed afterwards.
 */
package com.velbedex.jinri.module.exportedui.view;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.velbedex.jinri.R;
import com.velbedex.jinri.StyleAttrs;

/**
 * 群详情界面中各个分组的标题，根据设计需求，
 * 表现为一个文字标题前缀一个色块，地位类似引用( > )。
 */

public class GroupTitleView extends TextView {

	public GroupTitleView(Context context) {
		this(context, null, 0);
	}

	public GroupTitleView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	private int headerColor;


	public GroupTitleView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		//使用ellipsis而不是省略。调用方一定要固定宽度，实现头部的颜色块。
		setEllipsize(TextUtils.TruncateAt.END);
		setSingleLine();
		//左对齐，居中
		setGravity(Gravity.CENTER_VERTICAL|Gravity.LEFT);

		setIncludeFontPadding(false);

		//解析layout中解析样式文件，获取图片颜色，或者控制是否显示图片。
		TypedArray a = context.getTheme().obtainStyledAttributes(
				attrs, StyleAttrs.Styleable.GroupTitleView, 0, 0);

		try{
			headerColor = a.getColor(0,
					getResources().getColor(R.color.special_activity_short_cut_color));
			// Field initializers run right after super(...) returns, before this line. The later
			// hideHeader = false declaration therefore does not overwrite the value read here.
			hideHeader = a.getBoolean(1, false);
		}finally{
			a.recycle();
		}

		// 显示图标，描色；然后放入drawableLeft中。
		if(!hideHeader){
			// The drawable is cast to GradientDrawable, so the resource must be a shape drawable
			// or this throws.
			GradientDrawable img = (GradientDrawable) getResources().getDrawable(R.drawable.group_title_view_header);
			if(img !=null){
				Resources res = getResources();
				int headerColor = this.headerColor;
				img.setColor(headerColor);
				setCompoundDrawablesWithIntrinsicBounds(img, null, null, null);
				// Spacing between the color block and the text comes from a dimension resource.
				setCompoundDrawablePadding(res.getDimensionPixelSize(R.dimen.group_title_view_drawable_padding));
			}
		}
	}

	private boolean hideHeader = false;
}
