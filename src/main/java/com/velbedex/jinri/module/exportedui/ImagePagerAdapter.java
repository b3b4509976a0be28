/*
 * Supplies the pages of a ViewPagerEnhanced from a list of Bundles. An empty bundle shows a tips
 * layout, and any other position shows a TouchImagePreviewView. instantiateItem inflates each page
 * and calls bindImage, which picks the compressed, original or gif URL from what is cached on disk
 * and whether the device is on wifi. When a page becomes primary, setPrimaryItem registers its
 * preview view with the container and cancels a gif load on the page being left. In the main
 * process it also schedules a delayed entry animation, which setScrolling can suppress.
 */
package com.velbedex.jinri.module.exportedui;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.velbedex.base.network.http.common.NetStatusReceiver;
import com.velbedex.base.network.http.model.ImageType;
import com.velbedex.fresco.drawee.backends.pipeline.Fresco;
import com.velbedex.fresco.drawee.view.GenericDraweeView;
import com.velbedex.fresco.imagepipeline.request.ImageRequestBuilder;
import com.velbedex.jinri.R;
import com.velbedex.jinri.job.cache.BitmapCache;
import com.velbedex.jinri.job.image.path.ImageFiles;
import com.velbedex.jinri.module.common.slidingout.SwipeStateListener;
import com.velbedex.jinri.module.exportedui.view.TouchImagePreviewView;
import com.velbedex.jinri.module.exportedui.view.TouchPointHolder;
import com.velbedex.jinri.module.exportedui.view.ViewPagerEnhanced;
import com.velbedex.jinri.module.main.channelbars.channels.drawable.ProgressArcDrawable;
import com.velbedex.jinri.system.Application;
import com.velbedex.jinri.thread.TaskScheduler;
import com.velbedex.jinri.utils.AppUtils;

import java.io.File;
import java.util.List;
import java.util.TimerTask;

public class ImagePagerAdapter extends PagerAdapter {
	private OnPageSelectedListener pageListener = null;
	protected String hideTaskId = null;
	public List<Bundle> items;
	protected String groupTag;
	private boolean scrolling = false;
	
	private SwipeStateListener slidingView;

	public ImagePagerAdapter(){
	}

	public void setGroupTag(String groupTag) {
		this.groupTag = groupTag;
	}

	public void setItems(List<Bundle> items) {
		this.items = items;
		notifyDataSetChanged();
	}

	public void setPageListener(OnPageSelectedListener pageListener) {
		this.pageListener = pageListener;
	}
	
	public void setSlidingView(SwipeStateListener slidingView) {
		this.slidingView = slidingView;
	}

	@Override
	public int getCount() {
		// With no list set, one page is still reported; instantiateItem builds it with the image
		// layout and bindImage fills it with the default big logo.
		return items == null ? 1 : items.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view.equals(object);
	}

	@Override
	public int getItemPosition(Object object) {
		// POSITION_NONE makes the pager rebuild every page on notifyDataSetChanged, so setItems
		// also refreshes the pages already on screen.
		return POSITION_NONE;
	}

	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		super.setPrimaryItem(container, position, object);
		
		TouchImagePreviewView tipv = null;
		if(object instanceof FrameLayout){
			FrameLayout layout = (FrameLayout)object;
			// Read before setCurrentView, so this still holds the previously current view and its
			// gif load can be cancelled below.
			TouchPointHolder view = ((ViewPagerEnhanced)container).getCurrentView();
			if(layout != null && layout.getChildCount() > 0 && layout.getChildAt(0) instanceof TouchImagePreviewView){
				tipv = (TouchImagePreviewView)layout.getChildAt(0);
				((ViewPagerEnhanced)container).setCurrentView(tipv);
				if(AppUtils.isMainProcess()){
					tipv.bindAndHideProgress();
					// Only one hide task stays pending: any earlier one is cancelled before a new
					// one is posted 500 ms later.
					if(hideTaskId != null && !"".equals(hideTaskId)){
						TaskScheduler.getInstance().cancel(hideTaskId);
						hideTaskId = null;
					}
					hideTaskId = TaskScheduler.getInstance().postDelayed(new HideViewTask(tipv), 500);
				}else{
					// Outside the main process the progress binding and entry animation are
					// skipped, and loading is only resumed.
					tipv.resumeLoad();
				}
			} else {
				((ViewPagerEnhanced)container).setCurrentView(null);
			}
			// Cancels a gif load only on a view that differs from the new primary one, so
			// re-selecting the same page leaves it loading.
			if(view != null && view instanceof TouchImagePreviewView && !view.equals(tipv)){
				((TouchImagePreviewView)view).cancelLoadIfGif();
			}
		}
		
		// The listener fires only when a preview view was found and position indexes the list.
		if(pageListener != null && items != null
				&& position >= 0 && position < items.size()
				&& tipv != null){
			pageListener.onPageSelected(position, items.get(position), tipv);
		}
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	/**
	 * Checks the adapter's scrolling flag when it runs, not when it is posted, so a scroll under
	 * way at that moment skips the animation.
	 */
	private class HideViewTask extends TimerTask{
		private TouchImagePreviewView view = null;
		public HideViewTask(TouchImagePreviewView view){
			this.view = view;
		}
		@Override
		public void run() {
			if(!scrolling){
				view.scheduleEntryAnimation();
			}
		}
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = null;
		// A null list or an out-of-range position gives a null item, which takes the image layout.
		final Bundle item = items != null ? position >= 0
				&& position < items.size() ? items.get(position) : null : null;
		Context context = container.getContext() == null ? Application
				.getInstance() : container.getContext();
		// an empty bundle marks the trailing tips page
		if (item != null && item.size() == 0) {
			view = LayoutInflater.from(context).inflate(
					R.layout.image_last_tips, null, false);
		} else {
			view = LayoutInflater.from(context).inflate(
					R.layout.image_detail_view_item, null, false);
			view.setTag(position);
			RelativeLayout loadingLayout = (RelativeLayout) view
					.findViewById(R.id.pb_loading_layout);
			GenericDraweeView loadingImage = (GenericDraweeView) loadingLayout
					.findViewById(R.id.loading_img);
			if (loadingImage != null) {
				// Shows an auto-playing loading animation from a drawable resource. Passing the
				// old controller lets the view reuse it.
				loadingImage.setController(Fresco.newDraweeControllerBuilder()
						.setAutoPlayAnimations(true)
						.setCallerContext(null)
						.setImageRequest(ImageRequestBuilder.newBuilderWithResourceId(R.drawable.global_detail_picloading).build())
						.setOldController(loadingImage.getController()).build());
			}

			RelativeLayout gifLayout = (RelativeLayout) view
					.findViewById(R.id.gif_pb_layout);

			TouchImagePreviewView giv = (TouchImagePreviewView) view
					.findViewById(R.id.gallerySubImage);
			giv.setSupportGif(true);
			giv.setNormalProgressBarLayout(loadingLayout);
			giv.setProgressBarLayout(gifLayout);
			ImageView roundProcess = (ImageView) view.findViewById(R.id.round_process);
			roundProcess.setImageDrawable(new ProgressArcDrawable());
			giv.setRoundProcess(roundProcess);
			
			giv.setSlidingView(slidingView);

			bindImage(position, giv);

		}
		// The page view is also the key object returned to the pager, which matches the equals
		// check in isViewFromObject and the cast in destroyItem.
		container.addView(view, 0);
		return view;
	}

	public void bindImage(int position, TouchImagePreviewView giv) {
		// The position just past the last item gets no image at all.
		if (items != null && position >= 0 && position == items.size()) {
			// nothing to bind for the position just past the last item
		} else if (items != null
				&& position >= 0
				&& position < items.size()) {
			giv.setTag(position);
			Bundle item = items.get(position);
			String image = null;
			String gifUrl = item.getString("gifUrl");
			String compressImage = "";
			// compressUrl wins over image. compressImage stays empty when only image is set.
			if (item.getString("compressUrl") != null) {
				image = compressImage = item.getString("compressUrl");
			} else {
				image = item.getString("image");
			}
			String origImageUrl = item.getString("origUrl");
			if (origImageUrl != null && !"".equals(origImageUrl)) {
				File ori = new File(ImageFiles.getImagePath(origImageUrl));
				// use the original when it is cached, or on wifi for non-gif items
				if (ori.exists()
						|| (NetStatusReceiver.isWifi()
								&& (gifUrl == null || "".equals(gifUrl)))) {
					image = origImageUrl;
					// When the original is chosen but not yet on disk, the compressed URL is
					// loaded first, and the original is loaded after it below.
					if(!ori.exists()){
						giv.load(compressImage, ImageType.SMALL_IMAGE,
								compressImage, null, 0, false);
					}
				}
			}
			boolean hasGifCache = false;
			// A cached gif overrides the choice above. For example, with compressUrl set, origUrl
			// cached and the gif cached, image becomes gifUrl and the load below passes true.
			if (gifUrl != null && !"".equals(gifUrl)) {
				File imageGif = new File(ImageFiles.getImagePath(gifUrl));
				if (imageGif.exists()) {
					hasGifCache = true;
					image = gifUrl;
				}
			}
			boolean hasGif = gifUrl != null && gifUrl.length() > 0;
			giv.setGroupTag(groupTag);
			// The last argument is true only when a gif exists and is already cached.
			giv.load(image, ImageType.SMALL_IMAGE, image, null,
					0, hasGif && hasGifCache);
			// An uncached gif gets a second load with the gif flag, after the still image has been
			// loaded.
			if (hasGif && !hasGifCache) {
				giv.load(gifUrl, ImageType.SMALL_IMAGE, gifUrl, null, 0, true);
			}
		} else {
			// A null list or a negative or out-of-range position shows the default big logo.
			giv.setImageBitmap(BitmapCache.getDefaultBigLogo());
		}
	}

	/**
	 * HideViewTask reads this flag when it runs.
	 */
	public void setScrolling(boolean scrolling) {
		this.scrolling = scrolling;
	}

	public interface OnActionListener {
		void onAction();
	}

	public interface OnImageLoadListener {
		void onImageLoad(ImageType type, Object object);
	}

	public interface OnPathSelectedListener {
		void onPathSelected(String imagePath);
	}

	/**
	 * Called from setPrimaryItem with the position, its bundle and the preview view. It may be
	 * called again for the same page.
	 */
	public interface OnPageSelectedListener{
		public void onPageSelected(int position, Bundle item, TouchImagePreviewView tipv);
	}
}
