package com.velbedex.jinri.job.image;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.velbedex.fresco.drawee.generic.GenericDraweeHierarchy;
import com.velbedex.fresco.drawee.generic.GenericDraweeHierarchyBuilder;
import com.velbedex.fresco.drawee.generic.RoundingParams;

/**
 * Image view whose drawee hierarchy gets rounded corners and a border, read from XML attributes or
 * set in code.
 */
public class RoundedAsyncImageView extends AsyncImageView {
	
	/** The rounding radius  */
	private float cornerRadius = 0;

	/** The stroke width */
	private float borderWidth = 0;

	/** The stroke color(s) */
	private ColorStateList borderColors = ColorStateList.valueOf(Color.BLACK);

	private boolean squareAspect = false;

	private boolean roundAsCircle = false;

	/**
	 * The integer at attribute index 0 selects an entry here, so this order must stay in step with
	 * the values declared for that attribute.
	 */
	static private final ImageView.ScaleType[] SCALE_TYPES2 = {
		ImageView.ScaleType.MATRIX,
		ImageView.ScaleType.FIT_XY,
		ImageView.ScaleType.FIT_START,
		ImageView.ScaleType.FIT_CENTER,
		ImageView.ScaleType.FIT_END,
		ImageView.ScaleType.CENTER,
		ImageView.ScaleType.CENTER_CROP,
		ImageView.ScaleType.CENTER_INSIDE
	};

	public static final Shader.TileMode TILE_MODE = Shader.TileMode.CLAMP;

	private Shader.TileMode tileModeX = TILE_MODE;

	private Shader.TileMode tileModeY = TILE_MODE;

	private boolean reserved = false;
	
	public RoundedAsyncImageView(Context context) {
		super(context);
	}

	public RoundedAsyncImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RoundedAsyncImageView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		
        TypedArray a = context.obtainStyledAttributes(attrs,
                com.velbedex.jinri.StyleAttrs.Styleable.RoundedAsyncImageView, defStyle, 0);
        
        // -1 means the attribute is absent, and FIT_CENTER is used instead.
        int index = a.getInt(0, -1);
        if (index >= 0) {
            setScaleType(SCALE_TYPES2[index]);
        } else {
        	setScaleType(ImageView.ScaleType.FIT_CENTER);
        }

		// -1 marks an absent dimension. Any negative value is clamped to 0 below.
		cornerRadius = a.getDimensionPixelSize(1, -1);
		borderWidth = a.getDimensionPixelSize(2, -1);

		// don't allow negative values for radius and border
		if (cornerRadius < 0) {
			cornerRadius = 0f;
		}
		if (borderWidth < 0) {
			borderWidth = 0f;
		}

		// Null when the attribute is unset.
		borderColors = a.getColorStateList(3);
		if (borderColors == null) {
			borderColors = ColorStateList.valueOf(Color.BLACK);
		}

		roundAsCircle = a.getBoolean(4, false);
		squareAspect = a.getBoolean(5, false);

		// The TypedArray must be recycled once read, so no attribute can be read after this.
		a.recycle();
	}
	
    /**
     * With a builder, the rounding goes into the hierarchy being built. With null, it is applied
     * to the existing hierarchy, if there is one. Only the default colour of borderColors is used,
     * and other states are ignored.
     */
    @Override 
    protected void configureHierarchy(GenericDraweeHierarchyBuilder builder) {
    	super.configureHierarchy(builder);
    	if (builder != null) {
    		builder.setRoundingParams((roundAsCircle ? RoundingParams.asCircle() : RoundingParams.fromCornersRadius(cornerRadius)).setBorder(borderColors.getDefaultColor(), borderWidth));
    	} else {
    		if (getHierarchy() != null)
    			((GenericDraweeHierarchy)getHierarchy()).setRoundingParams((roundAsCircle ? RoundingParams.asCircle() : RoundingParams.fromCornersRadius(cornerRadius)).setBorder(borderColors.getDefaultColor(), borderWidth));
    		
    	}
    }
    
	/**
	 * Sets the corner radius of the view.
	 *
	 * @param resId the dimension resource to use.
	 */
	public void setCornerRadius(int resId) {
		setCornerRadius(getResources().getDimension(resId));
	}

	/**
	 * Sets the corner radius of the view.
	 *
	 * @param cornerRadius the corner radius of the view.
	 */
	public void setCornerRadius(float cornerRadius) {
		// Only stores the value. It takes effect the next time configureHierarchy runs.
		if (this.cornerRadius == cornerRadius) {
			return; // no change
		}

		this.cornerRadius = cornerRadius;
	}
	/**
	 * Returns the stroke width of the border.
	 */
	public float getBorderWidth() {
		return borderWidth;
	}

	/**
	 * Sets the width of the border.
	 *
	 * @param resId dimension resource id of the border width.
	 */
	public void setBorderWidth(int resId) {
		setBorderWidth(getResources().getDimension(resId));
	}

	/**
	 * Sets the width of the border.
	 *
	 * @param width the width of the border.
	 */
	public void setBorderWidth(float width) {
		// Only stores the width. It reaches the hierarchy through configureHierarchy.
		if (borderWidth == width)
			return;

		borderWidth = width;
	}

	/**
	 * Return the color of the border.
	 */
	public int getBorderColor() {
		return borderColors.getDefaultColor();
	}

	/**
	 * Sets the border color.
	 *
	 * @param color the border color to use.
	 */
	public void setBorderColor(int color) {
		setBorderColor(ColorStateList.valueOf(color));
	}

	/**
	 * Return the states of the current border color.
	 */
	public ColorStateList getBorderColors() {
		return borderColors;
	}

	/**
	 * Sets the border color(s). A null value falls back to black.
	 * @param colors the ColorStateList used to color the border.
	 */
	public void setBorderColor(ColorStateList colors) {
		if (borderColors.equals(colors)) {
			return; // no change
		}

		// Null falls back to black, so borderColors is never null.
		borderColors = (colors != null) ? colors : ColorStateList.valueOf(Color.BLACK);
	}
}
