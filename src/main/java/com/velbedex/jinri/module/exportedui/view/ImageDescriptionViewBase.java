/*
 * Abstract base for an image viewer caption that shows "index/total description". It holds the
 * display state shared with subclasses. buildIndexText builds the caption as a span string: the
 * index in one font size, then a 12dp transparent gap, then the description in another size.
 * setHaveInputView calls the subclass's refreshInputLayout only when the flag actually changes.
 */
package com.velbedex.jinri.module.exportedui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.velbedex.jinri.R;
import com.velbedex.jinri.utils.DisplayUtils;
import com.velbedex.jinri.utils.StringUtils;

/**
 * 图片查看器的带描述的TextView的基类
 */

public abstract class ImageDescriptionViewBase extends RelativeLayout {

	/**
	 * Created on first use and shared by every instance. Its width is fixed from the density at
	 * that moment.
	 */
	private static Bitmap spaceBitmap;
	/**
	 * 索引与描述文字之间的透明占位Bitmap
	 */
	protected static Bitmap getSpaceBitmap(){
		if(spaceBitmap == null){
			spaceBitmap = Bitmap.createBitmap(DisplayUtils.dp2px(12), 1, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(spaceBitmap);
			// Fills with alpha 0, so the gap draws nothing.
			canvas.drawARGB(0, 0, 0, 0);
		}
		return spaceBitmap;
	}
	
	/**
	 * buildIndexText reads this field. The constructors here leave it null, so it must be set
	 * before that call.
	 */
	protected Context context;
	
	protected boolean enabled = false;

	protected boolean haveInputView = false;
	public final void setHaveInputView(boolean have){
		// Unchanged values do not trigger a layout refresh.
		if(haveInputView!= have){
			haveInputView = have;
			refreshInputLayout();
		}
	}
	protected abstract void refreshInputLayout();

	protected boolean showDescription = false;
	protected boolean showIndex = true;

	protected int currentIndex = -1;

	protected String description = null;
	
	public ImageDescriptionViewBase(Context context) {
		super(context);
	}

	public ImageDescriptionViewBase(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ImageDescriptionViewBase(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	public abstract void setOrientation(boolean orientation);

	public abstract void setText(String text);
	public abstract void setText(int idx, int totalImages, String desp);


	/**
	 * 构造索引+描述文字
	 */
	protected SpannableStringBuilder buildIndexText( int idx, int totalImages, String desp) {
		final String indexStr = String.valueOf(idx);
		final String imagesStr = String.valueOf(totalImages);
		final String desp1 = StringUtils.toHalfWidth(desp);

		final SpannableStringBuilder sb_desc = new SpannableStringBuilder();
		final String strIndex = String.format("%s/%s %s", indexStr, imagesStr, desp1);

		sb_desc.append(strIndex);
		// Example: idx 3, total 12, desp "cat" give "3/12 cat" and pos = 1 + 1 + 2 = 4. The index
		// span covers "3/12", the image span replaces the space at 4 and the description span
		// covers 5 to 8.
		int pos = indexStr.length() + 1
				+ imagesStr.length();
		// 索引的大小
		int index_fontsize =context.getResources().getDimensionPixelSize(R.dimen.image_description_view_base_index_text_size);
		AbsoluteSizeSpan span1 = new AbsoluteSizeSpan(index_fontsize,
				false);
		sb_desc.setSpan(span1, 0, pos, 0);

		// The gap image stands in for the single space that follows the index.
		ImageSpan space = new ImageSpan(context, getSpaceBitmap());
		sb_desc.setSpan(space, pos, pos + 1, 0);
		// 描述的大小
		if (desp1.length() > 0) {
			int desc_fontsize =context.getResources().getDimensionPixelSize(R.dimen.image_description_view_base_desc_text_size);
			AbsoluteSizeSpan span2 = new AbsoluteSizeSpan(desc_fontsize,
					false);
			sb_desc.setSpan(span2, pos + 1, strIndex.length(), 0);
		}
		
		return sb_desc;
	}

}
