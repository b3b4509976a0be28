/*
 * Image view on the drawee pipeline that loads a URL with an optional low-resolution preview, a
 * placeholder and scale settings. setUrl first calls setPlaceholder, which edits the existing
 * hierarchy or builds a new one, but only when the placeholder source differs from the last one.
 * It then calls loadImage, which builds an image request and a controller that reuses the old one.
 * The listener from attachListener reports progress and the final image to an ImageLoadListener.
 * handleFinalImage runs when this view's own onFinalImageSet is called. Subclasses hook in through
 * configureHierarchy and attachListener.
 */
package com.velbedex.jinri.job.image;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.velbedex.fresco.drawee.backends.pipeline.Fresco;
import com.velbedex.fresco.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.velbedex.fresco.drawee.controller.ControllerListener;
import com.velbedex.fresco.drawee.drawable.ScalingUtils;
import com.velbedex.fresco.drawee.generic.GenericDraweeHierarchy;
import com.velbedex.fresco.drawee.generic.GenericDraweeHierarchyBuilder;
import com.velbedex.fresco.drawee.generic.RoundingParams;
import com.velbedex.fresco.drawee.view.GenericDraweeView;
import com.velbedex.fresco.imagepipeline.common.ImageDecodeOptions;
import com.velbedex.fresco.imagepipeline.image.ImageInfo;
import com.velbedex.fresco.imagepipeline.request.ImageRequest;
import com.velbedex.fresco.imagepipeline.request.ImageRequestBuilder;
import com.velbedex.jinri.StyleAttrs;
import com.velbedex.jinri.job.image.options.ImageOptions;
import com.velbedex.jinri.utils.StringUtils;

public class AsyncImageView extends GenericDraweeView implements ControllerListener {

	/**
	 * Indexed by the integer style attribute read in the constructor, in the same order as
	 * convertScaleType, from MATRIX at 0 to FACE at 9.
	 */
	private static final ScalingUtils.ScaleType[] SCALE_TYPES = {
		ScalingUtils.ScaleType.MATRIX, ScalingUtils.ScaleType.FIT_XY,
		ScalingUtils.ScaleType.FIT_START, ScalingUtils.ScaleType.FIT_CENTER,
		ScalingUtils.ScaleType.FIT_END, ScalingUtils.ScaleType.CENTER,
		ScalingUtils.ScaleType.CENTER_CROP, ScalingUtils.ScaleType.CENTER_INSIDE,
		ScalingUtils.ScaleType.GOLODEN_SELETION, ScalingUtils.ScaleType.FACE
	};

	protected Context context;
	/**
	 * These three fields record the last placeholder source. isPlaceholderChanged compares against
	 * them, and setPlaceholder resets the ones not in use.
	 */
	protected int placeholderResId;
	protected Bitmap placeholderBitmap;
	protected Drawable placeholderDrawable;
	private RoundingParams roundingParams;
	protected boolean showOnLoad = true;
	protected boolean clearBgOnLoad = true;
	protected boolean enabled = true;
	protected String url;
	protected Object extra;
	protected boolean batchResponse = false;
	/**
	 * When true, handleFinalImage stores the displayed bitmap as the view tag.
	 */
	protected boolean keepBitmapTag = false;

	/**
	 * When true, requestLayout marks only this view with forceLayout instead of propagating the
	 * request to the parent.
	 */
	protected boolean disableRequestLayout = false;
	/**
	 * Stays false until the first placeholder is applied, which makes that first call always count
	 * as a change.
	 */
	protected boolean imageSet = false;
	protected boolean customPlaceholderScale;
	private ScalingUtils.ScaleType placeholderScaleType;
	private ScalingUtils.ScaleType actualScaleType;

	@Override
	public void onSubmit(String s, Object o) {

	}

	@Override
	public void onFinalImageSet(String s, Object o, Animatable animatable) {
		handleFinalImage(s, (ImageInfo) o, animatable);
	}

	@Override
	public void onIntermediateImageSet(String s, Object o) {
		handleIntermediateImage(s, (ImageInfo) o);
	}

	@Override
	public void onIntermediateImageFailed(String s, Throwable throwable) {

	}

	@Override
	public void onFailure(String s, Throwable throwable) {

	}

	@Override
	public void onRelease(String s) {

	}

	@Override
	public void onProgressUpdate(String s, float progress, int i1, int i2) {

	}

	public AsyncImageView(Context context) {
		this(context, null);
	}

	public AsyncImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public AsyncImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray ta = context.obtainStyledAttributes(attrs, StyleAttrs.Styleable.AsyncImageView);
		// The default of -1 leaves customPlaceholderScale false, so placeholders are set without
		// an explicit scale type.
		int stIdx = ta.getInt(0, -1);
		if (stIdx >= 0) {
			customPlaceholderScale = true;
			placeholderScaleType = SCALE_TYPES[stIdx];
		}
		ta.recycle();

		ImageView.ScaleType type = getScaleType();
		// The ImageView scale type at construction becomes the actual-image scale type; it reaches
		// the hierarchy only when setPlaceholder next applies a change.
		actualScaleType = convertScaleType(type);
		setContext(context);
	}

	private void setContext(Context context) {
		this.context = context;
	}

	@Override
	public void setDisableRequestLayout(boolean disableRequestLayout) {
		this.disableRequestLayout = disableRequestLayout;
	}

	public void setBitmapVisible(boolean showOnLoad) {
		this.showOnLoad = showOnLoad;
	}

	public void setBatchResponse(boolean batchResponse) {
		this.batchResponse = batchResponse;
	}

	public void setUrl(ImageRequestBuilder2.ImageRequest2 req2) {
		setPlaceholder(req2.placeholderResId, req2.bitmap, req2.resourceSource,req2.drawable, req2.fadeDuration);
		// Placeholder and scale settings are applied to the hierarchy before the controller is
		// replaced.
		loadImage(req2.uri, req2.autoPlay, req2.callback, req2.tag, req2.decodeOptions, req2.animated, req2.roundingParams);
	}

	protected void loadImage(String url, boolean autoPlay, ImageLoadListener callback, String tag, ImageDecodeOptions decodeOptions, boolean animated, RoundingParams roundingParams) {
		// Uri.parse needs a non-null string, so a missing URL becomes an empty one.
		if (url == null) url = "";
		PipelineDraweeControllerBuilder controllerBuilder = Fresco.newDraweeControllerBuilder()
				.setCallerContext(null);
		ImageRequestBuilder requestBuilder = ImageRequestBuilder.newBuilderWithSource(Uri.parse(url))
				.setCheckHead(animated);
		applyDecodeOptions(requestBuilder, decodeOptions);
		if (roundingParams != null) {
			requestBuilder.setRoundingParams(roundingParams);
		}
		// Passing the current controller lets the builder reuse it rather than create a new one
		// for every load.
		controllerBuilder.setImageRequest(requestBuilder.build())
				.setOldController(getController())
				.setAutoPlayAnimations(autoPlay);
		// tag 作为低分辨率图片的地址
		if (!StringUtils.isEmpty((CharSequence) tag)) {
			ImageRequest lowResRequest = ImageRequestBuilder.newBuilderWithSource(Uri.parse(tag)).build();
			controllerBuilder.setLowResImageRequest(lowResRequest);
		}

		// The listener must be on the builder before build(), because the built controller carries
		// it; subclasses override attachListener to change it.
		attachListener(controllerBuilder, callback, url);
		setController(controllerBuilder.build());
	}

	protected void setPlaceholder(int placeholderResId, Bitmap bitmap, boolean resourceSource, Drawable drawable, int fadeDuration) {
		// When nothing changed, the whole method is a no-op, so scale or fade changes made since
		// the last call are not applied either.
		boolean placeholderChanged = isPlaceholderChanged(bitmap,resourceSource,placeholderResId,drawable);

		if (placeholderChanged) {
			// 标记占位图是否已经被设置
			imageSet = true;

			// 确定config占位图类型：drawable||bitmap||resid
			if (resourceSource) {
				this.placeholderResId = placeholderResId;
				placeholderBitmap = null;
				placeholderDrawable = this.context.getResources().getDrawable(this.placeholderResId);
			} else if (bitmap != null) {
				placeholderBitmap = bitmap;
				this.placeholderResId = 0;
				placeholderDrawable = new BitmapDrawable(getResources(), placeholderBitmap);
			} else if (drawable != null) {
				this.placeholderResId = 0;
				placeholderBitmap = null;
				placeholderDrawable = drawable;
			}

			// An existing hierarchy is edited in place; otherwise a new one is built and installed
			// with setHierarchy.
			if (getHierarchy() != null) {
				if (placeholderDrawable != null) {
					if (customPlaceholderScale) {
						getHierarchy().setPlaceholderImage(placeholderDrawable, placeholderScaleType);
					} else {
						getHierarchy().setPlaceholderImage(placeholderDrawable);
					}
				}
				// A null scale type, for example from an unmapped ordinal, falls back to
				// CENTER_CROP.
				if (actualScaleType != null) {
					getHierarchy().setActualImageScaleType(actualScaleType);
				} else {
					getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP);
				}

				// A negative fadeDuration leaves the current fade setting untouched.
				if (fadeDuration >= 0) {
					getHierarchy().setFadeDuration(fadeDuration);
				}
				// Passing null tells subclasses to modify the existing hierarchy rather than a
				// builder.
				configureHierarchy(null);
			} else {
				GenericDraweeHierarchyBuilder hierarchyBuilder = new GenericDraweeHierarchyBuilder(getResources());
				if (placeholderDrawable != null) {
					if (customPlaceholderScale) {
						hierarchyBuilder.setPlaceholderImage(placeholderDrawable, placeholderScaleType);
					} else {
						hierarchyBuilder.setPlaceholderImage(placeholderDrawable);
					}
				}

				if (actualScaleType != null) {
					hierarchyBuilder.setActualImageScaleType(actualScaleType);
				} else {
					hierarchyBuilder.setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP);
				}

				configureHierarchy(hierarchyBuilder);

				if (fadeDuration >= 0) {
					hierarchyBuilder.setFadeDuration(fadeDuration);
				}
				setHierarchy(hierarchyBuilder.build());
			}
		}

	}

	// 判断占位图是否发生更改
	private boolean isPlaceholderChanged(Bitmap bitmap, boolean resourceSource, int placeholderResId,Drawable drawable) {
		boolean bmpChanged;
		boolean resChanged;
		boolean drawableChanged;
		// These are identity comparisons, so an equal but distinct bitmap or drawable counts as
		// changed.
		bmpChanged = bitmap != placeholderBitmap;
		resChanged = placeholderResId != this.placeholderResId;
		drawableChanged = placeholderDrawable != drawable;
		// The first call always reports a change. Only the source that setPlaceholder would use is
		// compared: the id for a resource, else the bitmap if one is given, else the drawable.
		return !imageSet || (resourceSource ? resChanged: bitmap != null ? bmpChanged : drawableChanged);
	}

	protected void applyDecodeOptions(ImageRequestBuilder builder, ImageDecodeOptions decodeOptions) {
		if (decodeOptions != null) {
			builder.setImageDecodeOptions(decodeOptions);
		}
	}

	protected void configureHierarchy(GenericDraweeHierarchyBuilder builder) {

	}

	/**
	 * Only progress updates and the final image are forwarded, each with the URL passed to
	 * loadImage. A null callback makes both calls no-ops.
	 */
	protected void attachListener(PipelineDraweeControllerBuilder controllerBuilder, final ImageLoadListener callback, final String url) {
		controllerBuilder.setControllerListener(new ControllerListener() {
			@Override
			public void onSubmit(String s, Object o) {

			}

			@Override
			public void onFinalImageSet(String s, Object o, Animatable animatable) {
				forwardFinalImage(s, (ImageInfo) o, animatable);
			}

			@Override
			public void onIntermediateImageSet(String s, Object o) {
				forwardIntermediateImage(s, (ImageInfo) o);
			}

			@Override
			public void onIntermediateImageFailed(String s, Throwable throwable) {

			}

			@Override
			public void onFailure(String s, Throwable throwable) {

			}

			@Override
			public void onRelease(String s) {

			}

			@Override
			public void onProgressUpdate(String s, float percent, int i, int i1) {
				if (callback != null) {
					callback.onProgress(url, percent, i, i1);
				}
			}

			public void forwardIntermediateImage(String id, ImageInfo info) {

			}

			public void forwardFinalImage(String id, ImageInfo info, Animatable animatable) {
				if (callback != null) {
					callback.onFinalImage(url, info, animatable);
				}
			}
		});
	}

	public void setBitmapWithResetUrl(Bitmap bitmap) {
		// Clearing url and extra detaches the view from its last request data before the bitmap is
		// shown directly.
		this.url = null;
		this.extra = null;
		setImageBitmap(bitmap);
	}

	@Override
	public void requestLayout() {
		if (this.disableRequestLayout) {
			forceLayout();
		}else {
			super.requestLayout();
		}
	}

	public void setIfClearBg(boolean ifClearBg){
		this.clearBgOnLoad = ifClearBg;
	}

	/**
	 * The background is cleared first so it does not show around the loaded image. The visibility
	 * change happens only when showOnLoad is true, which is the default.
	 */
	public void handleFinalImage(String id, ImageInfo info, Animatable animatable) {
		if(clearBgOnLoad)
			setBackgroundColor(Color.TRANSPARENT);

		if (keepBitmapTag) {
			Drawable drawable = getTopLevelDrawable();
			// Only a BitmapDrawable at the top level yields a tag; otherwise the tag is left as it
			// was.
			if (drawable instanceof BitmapDrawable) {
				setTag(((BitmapDrawable) drawable).getBitmap());
			}
		}

		if(this.showOnLoad)
			setVisibility(View.VISIBLE);
	}

	public void handleIntermediateImage(String id, ImageInfo info) {
	}

	/**
	 * Defines the scale-type that is to be applied to the default image (specified in XML), if any.
	 *
	 * @param scaleType desired scale type
	 */
	public void setDefaultImageScaleType(ImageView.ScaleType scaleType) {
		// The new placeholder scale takes effect only the next time setPlaceholder applies a
		// changed placeholder.
		customPlaceholderScale = true;
		placeholderScaleType = convertScaleType(scaleType);
	}

	@Override
	public void setScaleType(ImageView.ScaleType scaleType) {
		// The mapped value is stored for the next hierarchy update, while the ImageView scale type
		// is also passed on to the superclass.
		actualScaleType = convertScaleType(scaleType);
		super.setScaleType(scaleType);
	}

	public void setDefaultImageScaleType(ScalingUtils.ScaleType scaleType) {
		customPlaceholderScale = true;
		placeholderScaleType = scaleType;
	}

	public void setActualImageScaleType(ScalingUtils.ScaleType actualScaleType) {
		this.actualScaleType = actualScaleType;
	}

	public void setShapeParam(RoundingParams params) {
		this.roundingParams = params;
		// The params go to the hierarchy only when one exists and holds a different object;
		// otherwise they are just stored.
		if (hasHierarchy() && getHierarchy().getRoundingParams() != roundingParams) {
			getHierarchy().setRoundingParams(roundingParams);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// After detach, a bitmap or drawable placeholder compares as changed and is applied again,
		// while a resource id still matches the stored id.
		placeholderBitmap = null;
		placeholderDrawable = null;
	}

	public void setSize(int width, int height) {
	}
	
	/**
	 * 设置装载图片的配置
	 * 
	 * @param options
	 *            ：配置信息，描述图片的形状，大小等等
	 * */
	@Deprecated
	public void setDecodeOption(ImageOptions options) {
		if(options != null) {
			setSize(options.width, options.height);
			// A circle option replaces only the stored rounding params field.
			if(options.circle) {
				this.roundingParams = RoundingParams.asCircle();
			}
		}
	}

	public void setIgnorePlaceHolderRound(boolean ignoreRound) {

	}

	// 按枚举序号映射到对应的缩放类型
	private ScalingUtils.ScaleType convertScaleType(ImageView.ScaleType scaleType) {
		// ImageView.ScaleType ordinals map to the same-named types, from MATRIX at 0 to
		// CENTER_INSIDE at 7. A null input returns null, which setPlaceholder treats as
		// CENTER_CROP.
		ScalingUtils.ScaleType actualScaleType = null;

		if (scaleType != null) {
			switch (scaleType.ordinal()) {
				case 0:
					actualScaleType = ScalingUtils.ScaleType.MATRIX;
					break;
				case 1:
					actualScaleType = ScalingUtils.ScaleType.FIT_XY;
					break;
				case 2:
					actualScaleType = ScalingUtils.ScaleType.FIT_START;
					break;
				case 3:
					actualScaleType = ScalingUtils.ScaleType.FIT_CENTER;
					break;
				case 4:
					actualScaleType = ScalingUtils.ScaleType.FIT_END;
					break;
				case 5:
					actualScaleType = ScalingUtils.ScaleType.CENTER;
					break;
				case 6:
					actualScaleType = ScalingUtils.ScaleType.CENTER_CROP;
					break;
				case 7:
					actualScaleType = ScalingUtils.ScaleType.CENTER_INSIDE;
					break;
				case 8:
					actualScaleType = ScalingUtils.ScaleType.GOLODEN_SELETION;
					break;
				case 9:
					actualScaleType = ScalingUtils.ScaleType.FACE;
					break;
				default:
					break;
			}
		}
		return actualScaleType;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}


	/**
	 * onProgress receives the percent and two counts straight from the pipeline's progress update.
	 * onFinalImage receives the URL given to loadImage.
	 */
	public interface ImageLoadListener {
		void onProgress(String url, float percent, int progress, int total);

		void onFinalImage(String url, ImageInfo imageInfo, Animatable animatable);
	}
}
