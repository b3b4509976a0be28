/*
 * Full-screen image preview that zooms the tapped thumbnail from its on-screen rectangle, passed
 * in the intent, to full size, and on exit shrinks it back into that rectangle before finishing.
 * In portrait, an overlay ImageView is placed over the thumbnail, filled with the start image from
 * ImageLoader2, and moved by ImageBoundsAnimation while a mask fades in. When that animation ends,
 * or in landscape, or when data is missing or layout throws, initRotatedBitmaps hides the overlay
 * and shows the gallery content. exitPreview picks a plain finish or the reverse animation, and
 * the index is returned only if it changed.
 */
package com.velbedex.jinri.module.exportedui;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.velbedex.base.network.http.model.HttpCode;
import com.velbedex.base.network.http.request.ObjectHttpRequest;
import com.velbedex.fresco.imagepipeline.request.ImageRequest;
import com.velbedex.jinri.R;
import com.velbedex.jinri.animation.ImageBoundsAnimation;
import com.velbedex.jinri.job.image.ImageLoader;
import com.velbedex.jinri.job.image.ImageLoader2;
import com.velbedex.jinri.log.UploadLogger;
import com.velbedex.jinri.module.exportedui.view.GalleryPhotoPositon;
import com.velbedex.jinri.module.exportedui.view.ImageDescriptionViewBase;
import com.velbedex.jinri.module.exportedui.view.ImagePreviewFooter;
import com.velbedex.jinri.module.exportedui.view.TouchImagePreviewView;
import com.velbedex.jinri.module.feed.model.RawRichMedia;
import com.velbedex.jinri.module.pojo.Item;
import com.velbedex.jinri.system.Application;
import com.velbedex.jinri.utils.AppUtils;
import com.velbedex.jinri.utils.BitmapUtils;
import com.velbedex.jinri.utils.DisplayUtils;
import com.velbedex.jinri.utils.StringUtils;
import com.velbedex.jinri.utils.tips.TipsToast;

import java.util.ArrayList;

public class ImagePreviewActivity extends BaseImagePreViewActivity {

	private FrameLayout rootLayout;
	private FrameLayout contentLayout;

	/**
	 * 动画展示imageview
	 */
	private ImageView animationImageView;

	/**
	 * 加载中显示页
	 */
	private RelativeLayout loadingLayout;
	/**
	 * 遮罩
	 */
	private View maskView3;
	/**
	 * Milliseconds, used for both bounds animations and both mask fades.
	 */
	private int animDuration = 200;

	/**
	 * 是否已开始退出
	 */
	boolean exiting = false;

	/**
	 * 启动的时候图片的url
	 */
	private String startImageUrl = null;

	/**
	 * 调用activity的高度
	 */
	private int rootLayoutHeight = 0;

	private boolean closeSlideMode = true;

	/**
	 * When true, shouldAnimateBack also requires the thumbnail to still be visible on screen.
	 */
	private boolean verticalGallery = false;
	/**
	 * One rectangle per image, indexed like the media list; posY gets statusBarHeight added when
	 * the status bar overlays the layout.
	 */
	private ArrayList<GalleryPhotoPositon> photoPositions = null;
	private RawRichMedia currentMedia = null;
	private int statusBarHeight;
	private int navBarHeight;
	/**
	 * Set only in the aspect-fit branch of layoutFullscreenImage.
	 */
	private float fitScale = 1;

	/**
	 * Width/height ratio below which aspect-fit scales the bitmap to the screen width; at or above
	 * it the bitmap is scaled to the root height.
	 */
	private final float aspectThreshold = 1.2f;
	private boolean animating = false;
	private Handler handler = new Handler();
	private boolean destroyed = false;

	@Override
	public void onSuccess(ObjectHttpRequest request, Object data) {
	}

	@Override
	public void onError2(ObjectHttpRequest request, HttpCode error, String msg) {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// In portrait the window transition is turned off, so the zoom is the only enter
		// animation.
		if (isPortrait()) {
			overridePendingTransition(0, 0);
		}


		// Landscape skips the zoom and shows the gallery content at once.
		if (isPortrait()) {
			updateFooterOrientation();
		} else {
			initRotatedBitmaps();
		}
	}

	@Override
	public boolean isLightStatusBar() {
		return false;
	}

	@Override
	protected void setContentLayout() {
		setContentView(R.layout.gallery_detail_activity_layout);
	}

	@Override
	protected void initViews() {
		super.initViews();

		rootLayout = (FrameLayout) findViewById(R.id.activity_root_layout);
		contentLayout = (FrameLayout) findViewById(R.id.gallery_content_layout);

		animationImageView = (ImageView) findViewById(R.id.animation_image_view);
		maskView3 = findViewById(R.id.animation_bg_mask);

		loadingLayout = (RelativeLayout) findViewById(R.id.loading_layout);

		// Gallery content stays hidden and the overlay and mask stay shown until
		// initRotatedBitmaps swaps the three back.
		contentLayout.setVisibility(View.INVISIBLE);
		animationImageView.setVisibility(View.VISIBLE);
		maskView3.setVisibility(View.VISIBLE);

		resetPreviewState();
	}

	@Override
	protected void setDescriptionView(ImageDescriptionViewBase mDescription) {
		// Only ImagePreviewFooter descriptions are told to show; other types are left as they are.
		if (mDescription != null && mDescription instanceof ImagePreviewFooter) {
			((ImagePreviewFooter) mDescription).showDescription();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	protected void onPause() {
		super.onPause();

	}

	@Override
	protected void onDestroy() {
		// Marks the instance destroyed and drops every pending handler message before the base
		// teardown.
		destroyed = true;
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
		}

		super.onDestroy();
	}

	@Override
	protected void parseIntent(Intent intent) {
		if (intent != null) {
			try {
				this.startImageUrl = intent.getStringExtra("start_image_url");
				this.photoPositions = (ArrayList<GalleryPhotoPositon>) intent.getSerializableExtra("list_item_photo_position");
				this.rootLayoutHeight = intent.getIntExtra("root_layout_height", 0);
				this.closeSlideMode = intent.getBooleanExtra("close_slide_mode", true);
				this.verticalGallery = intent.getBooleanExtra("verticle_gallery_list", false);
				item = intent.getParcelableExtra("com.velbedex.jinri.detail");
				this.initialIndex = intent.getIntExtra("index", 0);
				this.statusBarHeight = intent.getIntExtra("status_bar_height", 0);

				// Needs "feed_media_list" with an entry at initialIndex. A missing list or an
				// out-of-range index throws, and the catch below shows a toast, logs, finishes and
				// skips super.parseIntent.
				this.currentMedia = (RawRichMedia) intent.getParcelableArrayListExtra("feed_media_list").get(initialIndex);
				fillImageExtras(intent, item);
			} catch (Exception e) {
				TipsToast.getInstance().showError("数据异常");
				UploadLogger.logError(getLocalClassName(), "bundle数据解析异常");
				finish();
				return;
			}
			// Runs only after the extras are filled, so the base parser sees the placeholder
			// lists; a null intent skips parsing entirely.
			super.parseIntent(intent);
		}
	}

	private void resetPreviewState() {
		// A status bar height of 0 from the intent means it was not given, so it is measured here.
		if (statusBarHeight == 0) {
			statusBarHeight = DisplayUtils.getStatusBarHeight(Application.getInstance());
		}
		navBarHeight = getResources().getDimensionPixelSize(R.dimen.main_navigation_bar_height);
		if (rootLayoutHeight == 0) {
			// With a 1920 screen height and a 72 status bar this gives 1848, raised back to 1920
			// when the status bar is enabled and overlays the layout.
			rootLayoutHeight = DisplayUtils.getScreenHeight() - statusBarHeight;
			if (isStatusBarEnabled() && isStatusBarOverlay()) {
				rootLayoutHeight += statusBarHeight;
			}
		}

	}

	/**
	 * Builds five lists of empty strings, one entry per media item; 3 items give ["", "", ""] in
	 * each.
	 */
	private void fillImageExtras(Intent intent, Item item) {
		ArrayList<String> descList = new ArrayList<>();
		ArrayList<String> orgList = new ArrayList<>();
		ArrayList<String> urlCompressList = new ArrayList<>();
		ArrayList<String> urlOriList = new ArrayList<>();
		ArrayList<String> urlGifList = new ArrayList<>();

		final ArrayList<String> desc = descList;
		final ArrayList<String> compress = urlCompressList;
		final ArrayList<String> ori = urlOriList;
		final ArrayList<String> gif = urlGifList;
		final ArrayList<String> orig = orgList;

		for (int i = 0, len = intent.getParcelableArrayListExtra("feed_media_list").size(); i < len; ++i) {
			desc.add("");
			orig.add("");
			compress.add("");
			ori.add("");
			gif.add("");
		}

		// Lists already supplied by the caller are kept; they are only put when
		// "com.velbedex.jinri.view_image" is absent.
		if (!intent.hasExtra("com.velbedex.jinri.view_image")) {
			intent.putStringArrayListExtra("com.velbedex.jinri.desc_image", desc);
			intent.putStringArrayListExtra("com.velbedex.jinri.view_image", orig);
			intent.putStringArrayListExtra("com.velbedex.jinri.view_compress_image", compress);
			intent.putStringArrayListExtra("com.velbedex.jinri.view_orig_image", ori);
			intent.putStringArrayListExtra("com.velbedex.jinri.view_gif_image", gif);
		}

	}

	/**
	 * Returns true for any default display rotation other than ROTATION_0, so ROTATION_180 also
	 * counts as not portrait in isPortrait.
	 */
	private boolean showLongClickMenu() {
		Display display = ((WindowManager) Application.getInstance().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (display.getRotation() != Surface.ROTATION_0) {
			return true;
		}
		return false;
	}

	private boolean isPortrait() {
		return !showLongClickMenu();
	}

	/**
	 * 退出Activity的时候是否要动画
	 */
	private boolean shouldAnimateBack() {
		if (showLongClickMenu()) {
			return false;
		}
		if (animating) {
			return false;
		}
		String version = Build.VERSION.RELEASE;
		if (version != null && version.startsWith("2.")) {
			return false;
		}
		TouchImagePreviewView currentPreviewView = getCurrentPreviewView();
		boolean result;

		if (currentPreviewView == null || currentPreviewView.isPlaceholder() || photoPositions == null || photoPositions.size() <= 0) {
			result = false;
		} else if (currentIndex >= photoPositions.size()) {
			result = false;
		} else {
			result = true;
		}

		if (verticalGallery && result) {
			GalleryPhotoPositon posi = photoPositions.get(currentIndex);
			if (posi.posY <= DisplayUtils.getScreenHeight()) {
				if (posi.posY + posi.height < statusBarHeight + navBarHeight) {
					result = false;
				}
			} else {
				result = false;
			}
		}

		return result;
	}


	/**
	 * Places the overlay over the thumbnail for initialIndex and starts the zoom only if
	 * ImageLoader2 returns a bitmap at once. A bitmap delivered later through the anonymous loader
	 * only fills the overlay; without an immediate bitmap, or without a valid position, the
	 * gallery is shown directly.
	 */
	private void updateFooterOrientation() {
		if (photoPositions != null && initialIndex >= 0 && initialIndex < photoPositions.size()) {
			GalleryPhotoPositon position = photoPositions.get(initialIndex);
			int imageWidth = position.width;
			int imageHeight = position.height;

			int leftMargin = position.posX;
			int topMargin = position.posY;

			if (isStatusBarEnabled() && isStatusBarOverlay()) {                  //如果状态栏沉浸，则坐标top从状态栏以上开始，因此要加上高度
				topMargin += statusBarHeight;
			}

			FrameLayout.LayoutParams tagetlayoutParams = (FrameLayout.LayoutParams) animationImageView.getLayoutParams();
			tagetlayoutParams.width = imageWidth;
			tagetlayoutParams.height = imageHeight;
			tagetlayoutParams.leftMargin = leftMargin;
			tagetlayoutParams.topMargin = topMargin;
			animationImageView.setLayoutParams(tagetlayoutParams);

			ImageLoader2.ImageResult result = ImageLoader2.getInstance().load(startImageUrl,
					null, ImageRequest.ImageType.DEFAULT,
					new ImageLoader() {
						@Override
						public void load(ImageLoader2.ImageResult paramImageResult) {
							if (paramImageResult != null && paramImageResult.getBitmap() != null && !paramImageResult.getBitmap().isRecycled()) {
								animationImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);                          //裁切式铺满
								animationImageView.setImageBitmap(paramImageResult.getBitmap());
								animationImageView.setBackgroundColor(Color.TRANSPARENT);
							}
						}


						@Override
						public void cancel(ImageLoader2.ImageResult f) {
						}

						@Override
						public void loadSized(ImageLoader2.ImageResult f, int width, int height) {
						}
					},
					this);

			if (result != null && result.getBitmap() != null) {
				Bitmap bitmap = result.getBitmap();
				int bitmapWidth = bitmap.getWidth();
				int bitmapHeight = bitmap.getHeight();
				// A bitmap with a zero side falls back to CENTER_CROP; otherwise BitmapUtils
				// builds a matrix cropping the bitmap to the thumbnail size.
				if (bitmapWidth != 0 && bitmapHeight != 0) {
					animationImageView.setScaleType(ImageView.ScaleType.MATRIX);                      //裁切式铺满
					animationImageView.setImageMatrix(BitmapUtils.computeMatrix(animationImageView.getImageMatrix(), ImageView.ScaleType.CENTER_CROP, imageWidth, imageHeight, bitmapWidth, bitmapHeight));
				} else {
					animationImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);                      //裁切式铺满
				}
				animationImageView.setImageBitmap(bitmap);
				animationImageView.setBackgroundColor(Color.TRANSPARENT);

				layoutFullscreenImage(animationImageView,
						imageWidth,
						imageHeight,
						bitmapWidth,
						bitmapHeight,
						leftMargin,
						topMargin);

			} else {
				initRotatedBitmaps();
			}
		} else {
			initRotatedBitmaps();
		}
	}

	/**
	 * Computes the full-screen target rectangle and starts the zoom. Default mode uses the media's
	 * declared size: 800x600 on a 1080 screen gives height 600*1080/800 = 810 and top (1920-810)/2
	 * = 555 for a 1920 root. A width that parses to 0 makes the integer division throw; the catch
	 * logs and shows the content directly.
	 */
	private ViewGroup.LayoutParams layoutFullscreenImage(
			final ImageView contentView,
			int imageWidth,
			int imageHeight,
			int bitmapWidth,
			int bitmapHeight,
			int leftMargin,
			int topMargin) {
		final FrameLayout.LayoutParams tagetlayoutParams = (FrameLayout.LayoutParams) animationImageView.getLayoutParams();
		try {
			if (AppUtils.useAspectFit() == false) {
				int screenWidth = DisplayUtils.getScreenWidth();
				//根据图片宽高比对原图进行缩放
				int resizeHeight = StringUtils.parseInt(currentMedia.height, 0) * screenWidth / StringUtils.parseInt(currentMedia.width, 0);
				int layoutTopMargin = (rootLayoutHeight - resizeHeight) / 2;
				if (layoutTopMargin < 0) {
					layoutTopMargin = 0;
				}
				animateToFullscreen(animationImageView,
						bitmapWidth,
						bitmapHeight,
						leftMargin,
						0,
						topMargin,
						layoutTopMargin,
						imageWidth,
						screenWidth,
						imageHeight,
						resizeHeight);
			} else {
				int screenWidth = DisplayUtils.getScreenWidth();
				int screenHeight = rootLayoutHeight;
				// For a 500x1000 bitmap the ratio is 0.5, so fitScale = 1080/500 = 2.16, giving
				// 1080x2160 and top (1920-2160)/2 = -120; only the left margin is clamped to 0.
				float imageRatio = bitmapWidth / (float) bitmapHeight;
				if (imageRatio < aspectThreshold) {
					fitScale = screenWidth / (float) bitmapWidth;
				} else {
					fitScale = screenHeight / (float) bitmapHeight;
				}
				int imageLeftMargin = (int) ((screenWidth - fitScale * bitmapWidth) / 2f);
				int imageTopMargin = (int) ((screenHeight - fitScale * bitmapHeight) / 2f);
				// 按缩放比例得到的宽高
				int scaleFitWidth = (int) (fitScale * bitmapWidth);
				int scaleFitHeight = (int) (fitScale * bitmapHeight);
				if (imageLeftMargin < 0) {
					imageLeftMargin = 0;
				}

				animateToFullscreen(animationImageView,
						bitmapWidth,
						bitmapHeight,
						leftMargin,
						imageLeftMargin,
						topMargin,
						imageTopMargin,
						imageWidth,
						scaleFitWidth,
						imageHeight,
						scaleFitHeight);
			}
		} catch (Exception e) {
			UploadLogger.logError("imagePreview", e.getMessage(), e);
			initRotatedBitmaps();
		}
		return tagetlayoutParams;
	}

	/**
	 * Ends the overlay phase: hides mask and overlay, shows the gallery and sets the gallery
	 * background. Reached from the end of the zoom and from each fallback path.
	 */
	private void initRotatedBitmaps() {
		maskView3.setVisibility(View.INVISIBLE);
		animationImageView.setVisibility(View.INVISIBLE);
		contentLayout.setVisibility(View.VISIBLE);
		rootLayout.setBackgroundColor(getResources().getColor(R.color.image_background));
	}

	/**
	 * Fill is disabled, so the view returns to its layout bounds when the animation ends, where
	 * the listener hides it. The mask fades in over the same duration.
	 */
	private void animateToFullscreen(ImageView contentView,
	                                 int orignBitmapWidth, int orignBitmapHeight,
	                                 int orignLeft, int targetLeft,
	                                 int orignTop, int targetTop,
	                                 int originImageViewWidth,
	                                 int targetImageViewWdith,
	                                 int originImageViewHeight,
	                                 int targetImageViewHeight) {

		ImageBoundsAnimation upwardAnimation = new ImageBoundsAnimation(contentView,
				orignBitmapWidth, orignBitmapHeight,
				orignLeft, targetLeft,
				orignTop, targetTop,
				originImageViewWidth,
				targetImageViewWdith,
				originImageViewHeight,
				targetImageViewHeight);
		upwardAnimation.setDuration(animDuration);
		contentView.startAnimation(upwardAnimation);

		upwardAnimation.setFillEnabled(false);
		upwardAnimation.setFillAfter(false);
		upwardAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationEnd(Animation paramAnimation) {
				initRotatedBitmaps();
			}

			@Override
			public void onAnimationRepeat(Animation paramAnimation) {
			}

			@Override
			public void onAnimationStart(Animation paramAnimation) {
			}
		});
		AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
		alphaAnimation.setDuration(animDuration);
		maskView3.startAnimation(alphaAnimation);
	}

	/**
	 * Starts the exit. The root background turns transparent so the previous screen shows while
	 * the image shrinks. The overlay is laid out full-width with height from the bitmap ratio
	 * (800x600 on 1080 gives 810, top 555 for a 1920 root), and the index is clamped to the last
	 * stored rectangle. It relies on shouldAnimateBack having confirmed a preview view and a
	 * non-empty position list.
	 */
	private void updatePreviewAnimation() {

		rootLayout.setBackgroundColor(Color.parseColor("#00000000"));

		TouchImagePreviewView currentPreviewView = getCurrentPreviewView();

		Bitmap bitmap = currentPreviewView.getImageBitmap();

		int index = currentIndex >= photoPositions.size() ? photoPositions.size() - 1 : currentIndex;
		GalleryPhotoPositon position = photoPositions.get(index);
		int imageWidth = position.width;
		int imageHeight = position.height;
		int originLeft = position.posX;
		int originTop = position.posY;
		if (isStatusBarEnabled() && isStatusBarOverlay()) {            //如果状态栏沉浸，则坐标top从状态栏以上开始，因此要加上高度
			originTop += statusBarHeight;
		}

		int bitmapWidth = bitmap.getWidth();
		int bitmapHeight = bitmap.getHeight();
		int targetWidth = DisplayUtils.getScreenWidth();
		int targetHeight = targetWidth * bitmapHeight / bitmapWidth;

		int targetLeft = 0;
		int targetTop = (rootLayoutHeight - targetHeight) / 2;
		if (targetTop < 0) {
			targetTop = 0;
		}

		FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) animationImageView.getLayoutParams();
		layoutParams.width = targetWidth;
		layoutParams.height = targetHeight;
		layoutParams.leftMargin = targetLeft;
		layoutParams.topMargin = targetTop;
		animationImageView.setLayoutParams(layoutParams);
		animationImageView.setScaleType(ImageView.ScaleType.MATRIX);
		animationImageView.setImageBitmap(bitmap);
		animationImageView.setBackgroundColor(Color.TRANSPARENT);

		animateBackToThumbnail(animationImageView,
				bitmapWidth, bitmapHeight,
				targetLeft, originLeft, targetTop, originTop,
				targetWidth, imageWidth,
				targetHeight, imageHeight);
	}

	/**
	 * A result is set only when the index changed; otherwise the caller gets the default
	 * RESULT_CANCELED.
	 */
	private void finishWithResult() {
		if (initialIndex != currentIndex) {
			Intent intent = new Intent();
			intent.putExtra("watich_image_index_back", currentIndex);
			setResult(RESULT_OK, intent);
		}
		finish();
		overridePendingTransition(0, 0);

	}

	/**
	 * Fill-after keeps the overlay on the thumbnail rectangle after the end until finish. The
	 * start swaps to overlay-visible and content-hidden, the end hides the root and finishes, and
	 * the mask fades out alongside.
	 */
	private void animateBackToThumbnail(ImageView contentView,
	                                    int orignBitmapWidth, int orignBitmapHeight,
	                                    int orignLeft, int targetLeft,
	                                    int orignTop, int targetTop,
	                                    int originImageViewWidth,
	                                    int targetImageViewWdith,
	                                    int originImageViewHeight,
	                                    int targetImageViewHeight) {

		ImageBoundsAnimation upwardAnimation = new ImageBoundsAnimation(contentView,
				orignBitmapWidth, orignBitmapHeight,
				orignLeft, targetLeft,
				orignTop, targetTop,
				originImageViewWidth,
				targetImageViewWdith,
				originImageViewHeight,
				targetImageViewHeight);
		upwardAnimation.setDuration(animDuration);
		contentView.startAnimation(upwardAnimation);

		upwardAnimation.setFillEnabled(true);
		upwardAnimation.setFillAfter(true);
		upwardAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationEnd(Animation paramAnimation) {
				//退出动画结束后，隐藏view，finish activity
				rootLayout.setVisibility(View.INVISIBLE);
				finishWithResult();
			}

			@Override
			public void onAnimationRepeat(Animation paramAnimation) {
			}

			@Override
			public void onAnimationStart(Animation paramAnimation) {

				maskView3.setVisibility(View.VISIBLE);
				animationImageView.setVisibility(View.VISIBLE);
				contentLayout.setVisibility(View.INVISIBLE);

			}
		});
		contentView.startAnimation(upwardAnimation);

		AlphaAnimation currentAlphaAnimation = new AlphaAnimation(1.0f, 0.0f);
		currentAlphaAnimation.setDuration(animDuration);
		maskView3.startAnimation(currentAlphaAnimation);
	}


	/**
	 * 退出
	 */
	@Override
	public void exitPreview() {
		if (!exiting) {
			exiting = true;
			if (swipedOut) {
				finish();                                              //有滑动过程， 不进行爆炸动画
				overridePendingTransition(0, R.anim.fade_out_very_fast);
			} else if (shouldAnimateBack()) {
				updatePreviewAnimation();
			} else {
				finish();
				overridePendingTransition(0, R.anim.popup_exit);
			}
		}
	}


	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

}
