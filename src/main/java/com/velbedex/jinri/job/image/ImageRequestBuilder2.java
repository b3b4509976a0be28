/*
 * Fluent builder for image requests. Each setter stores one value and returns the builder, and
 * build2 copies every field into an ImageRequest2. The static factories forSource and
 * forFirstFrame pick a single image source from the arguments, and forFirstFrame also attaches
 * decode options. callback, autoPlay and tag have no setters here, so requests carry their
 * defaults: null, false and an empty string.
 */
package com.velbedex.jinri.job.image;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.velbedex.fresco.drawee.generic.RoundingParams;
import com.velbedex.fresco.imagepipeline.common.ImageDecodeOptions;

public class ImageRequestBuilder2 {
	private String uri = "";
	
	private boolean resourceSource = false;
	
	private Drawable drawable = null;
	
	private Bitmap bitmap = null;
	
	/**
	 * A value of -1 means no resource. forSource uses the same -1 test on its resource argument.
	 */
	private int placeholderResId = -1;
	
	private ImageDecodeOptions decodeOptions = null;
	
	private AsyncImageView.ImageLoadListener callback = null;
	
	private RoundingParams roundingParams = null;
	
    private boolean autoPlay = false;
    
    private boolean animated = true;
    
    private String tag = "";
	
	private int fadeDuration = -1;
	
	public ImageRequestBuilder2 setUri(String value) {
		uri = value;
		return this;
	}
	
	public ImageRequestBuilder2 setResource(boolean value) {
		resourceSource = value;
		return this;
	}
	
	public ImageRequestBuilder2 setDrawable(Drawable value) {
		drawable = value;
		return this;
	}
	
	public ImageRequestBuilder2 setBitmap(Bitmap value) {
		bitmap = value;
		return this;
	}
	
	public ImageRequestBuilder2 setPlaceholder(int value) {
		placeholderResId = value;
		return this;
	}
	
	public ImageRequestBuilder2 setDecodeOptions(ImageDecodeOptions value) {
		decodeOptions = value;
		return this;
	}
	
	public ImageRequestBuilder2 setAnimated(boolean value) {
		animated = value;
		return this;
	}
	
	public ImageRequestBuilder2 setRoundingParams(RoundingParams value) {
		roundingParams = value;
		return this;
	}
	
	public ImageRequestBuilder2 setFadeDuration(int value) {
		fadeDuration = value;
		return this;
	}
	
	/**
	 * Each call takes a snapshot, so later setter calls do not change a request already built.
	 * Drawable, bitmap and option objects are copied by reference, not cloned.
	 */
	public ImageRequest2 build2() {
		return new ImageRequest2(this);
	}
	
	/**
	 * A non-static inner class, so each request can only be created through a builder instance, as
	 * build2 does.
	 */
	public class ImageRequest2 {
		    public String uri = "";
		    public boolean resourceSource = false;
		    public Drawable drawable = null;
		    public Bitmap bitmap = null;
		    public int placeholderResId = -1;
		    public ImageDecodeOptions decodeOptions = null;
		    public AsyncImageView.ImageLoadListener callback = null;
		    public RoundingParams roundingParams = null;
		    public boolean autoPlay = false;
		    public boolean animated = true;
		    public String tag = "";
		    public int fadeDuration = -1;
		
			ImageRequest2(ImageRequestBuilder2 builder) {
				uri = builder.uri;
				resourceSource = builder.resourceSource;
				drawable = builder.drawable;
				bitmap = builder.bitmap;
				placeholderResId = builder.placeholderResId;
				animated = builder.animated;
				autoPlay = builder.autoPlay;
				callback = builder.callback;
				tag = builder.tag;
				
				decodeOptions = builder.decodeOptions;
				roundingParams = builder.roundingParams;
				fadeDuration = builder.fadeDuration;
			}
	}
	
	public static ImageRequestBuilder2 create() {
		return new ImageRequestBuilder2();
	}
	
	/**
	 * Chooses one source in priority order: drawable, then bitmap, then resource id. For example,
	 * if both drawable and bitmap are non-null, only the drawable is kept. The url is set in every
	 * case. If the arguments are null, null and -1, only the url is set.
	 */
	public static ImageRequestBuilder2 forSource(String url, Drawable drawable, Bitmap bitmap,
			int resource) {
		ImageRequestBuilder2 builder = create();
		builder.setUri(url);
		if (drawable != null) {
			builder.setDrawable(drawable);
		} else if (bitmap != null) {
			builder.setBitmap(bitmap);
		} else if (resource != -1) {
			// A resource source carries its id in placeholderResId and is marked by
			// resourceSource.
			builder.setResource(true).setPlaceholder(resource);
		}
		return builder;
	}
	
	/**
	 * Makes the same source choice as forSource, then adds decode options built with
	 * setNeedFirstFrameOnly(true).
	 */
	public static ImageRequestBuilder2 forFirstFrame(String url, 
			Drawable drawable, Bitmap bitmap, int resource) {
		ImageRequestBuilder2 builder = forSource(url, drawable, bitmap, resource);
		builder.setDecodeOptions(ImageDecodeOptions.newBuilder()
				.setNeedFirstFrameOnly(true).build());
		return builder;
	}
}
