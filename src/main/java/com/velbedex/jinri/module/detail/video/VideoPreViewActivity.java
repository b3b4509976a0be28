/*
 * A full-screen screen that plays one video in a SimpleVideoPlayer, built from Intent extras.
 * onCreate() reads the extras with parseIntent(). Only when both the cover URL and the play URL
 * are present does it build the player, register this activity as its VideoPreviewCallback, and
 * forward resume, pause and destroy to it through a HomeTabGroup. The player calls back into
 * reportPlay(), share() and exitPreview(). The back key either returns an active player to
 * portrait or tears the player down and exits.
 */
package com.velbedex.jinri.module.detail.video;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.velbedex.jinri.R;
import com.velbedex.jinri.module.exportedui.BaseActivity;
import com.velbedex.jinri.module.exportedui.view.GalleryPhotoPositon;
import com.velbedex.jinri.module.feed.ShareHelper;
import com.velbedex.jinri.module.feed.model.RawFeedItem;
import com.velbedex.jinri.module.feed.model.RawRichMedia;
import com.velbedex.jinri.module.main.hometab.HomeTabGroup;
import com.velbedex.jinri.module.pojo.Item;
import com.velbedex.jinri.module.share.ShareManager;
import com.velbedex.jinri.module.statistics.server.track.FeedTracker;
import com.velbedex.jinri.utils.DisplayUtils;

import java.util.ArrayList;

public class VideoPreViewActivity extends BaseActivity implements AnimationView.AnimationCallback, VideoPreviewCallback {
	/**
	 * Index into the feed_media_list extra; the entry it selects sets the cover height.
	 */
	protected int currentIndex;
    private SimpleVideoPlayer videoPlayer;
	/**
	 * Guards exitPreview() so finish() and the exit animation run only once, even when both the
	 * back key and the player ask to exit.
	 */
	boolean exiting = false;
	private String startImageUrl = null;
	private String playUrl;
	private RawFeedItem feedItem;
	private RawRichMedia media = null;
	private ArrayList<GalleryPhotoPositon> photoPositions = null;
	
	/**
	 * Cover size in pixels: the screen width and the media's aspect-scaled height. Both stay 0 for
	 * play type 1.
	 */
	private int coverWidth;
	private int coverHeight;

	private String detailChannel;
	private int playType;
	
	private HomeTabGroup lifecycleHelper;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setSlidingDisabled(true);
		lifecycleHelper = new HomeTabGroup();
		// When parseIntent() fails, no content view is set; parseIntent() may already have called
		// finish().
		if (parseIntent()) {
			videoPlayer = new SimpleVideoPlayer(this, playType);
			videoPlayer.setContract(this);
			// Registering the player lets the lifecycle methods below reach it.
			lifecycleHelper.addListener(videoPlayer);
			prepareLayout();
			setContentView(videoPlayer);

			videoPlayer.setCover(startImageUrl, coverWidth, coverHeight);
			videoPlayer.setUrlAndPlay(playUrl);
		}
	}

	private boolean parseIntent() {
		Intent intent = getIntent();
		try {
			if (intent != null) {
				playType = intent.getIntExtra("play_type_key",0);
				// Type 1 reads only the two URLs, so feedItem, media and the cover size stay
				// unset.
				if(playType == 1) {
					startImageUrl = intent.getStringExtra("start_image_url");
					playUrl = intent.getStringExtra("play_url_key");
				}else {
					startImageUrl = intent.getStringExtra("start_image_url");
					playUrl = intent.getStringExtra("play_url_key");
					feedItem = intent.getParcelableExtra("simple_item_key");
					detailChannel = intent.getStringExtra("com.velbedex_detail_chlid");
					ArrayList<RawRichMedia> medias = intent.getParcelableArrayListExtra("feed_media_list");
					currentIndex = intent.getIntExtra("index", 0);
					// A missing list or an index out of range throws here, and the catch finishes
					// the activity.
					media = medias.get(currentIndex);
					photoPositions = (ArrayList<GalleryPhotoPositon>) intent.getSerializableExtra("list_item_photo_position");
					coverWidth = DisplayUtils.getScreenWidth();
					// Scales the media's aspect ratio to the screen width with integer division:
					// width 1080, showHeight 720 and showWidth 1280 give 777600 / 1280 = 607. A
					// showWidth of 0 throws ArithmeticException, which the catch handles.
					coverHeight = coverWidth * media.showHeight / media.showWidth;
				}
			} else {
				// With no Intent, both URL fields stay null, so the final check also returns
				// false.
				this.finish();
			}
		} catch (Exception e) {
			finish();
			return false;
		}

		// Returns true only when both the cover URL and the play URL are non-empty.
		return !TextUtils.isEmpty(startImageUrl) && !TextUtils.isEmpty(playUrl);
	}
	
	private void prepareLayout() {
	}

	@Override
	public void reportPlay() {
		// Records the play as a feed click under the videoDownloadCount key, with the feed item,
		// channel and play URL.
		FeedTracker.trackFeedClick(FeedTracker.videoDownloadCount, feedItem, detailChannel, playUrl);
	}

	@Override
	public void share() {
		ShareManager shareManager = getShareManager();
		// Builds the share payload from the feed item's share_info and passes it to ShareHelper
		// before the share list is shown.
		Item shareItem = ShareHelper.buildShareItem(feedItem.share_info);
		ShareHelper.shareFeed(shareManager, feedItem, shareItem, detailChannel, false);
		shareManager.showShareList(this, 118);

	}

	@Override
	public void exitPreview() {
	
		if(!exiting) {
			exiting = true;
			// swipedOut selects a very fast fade-out; otherwise the popup exit animation mirrors
			// popup_enter from applyEnterTransition().
			if (swipedOut) {
				finish();
				overridePendingTransition(0, R.anim.fade_out_very_fast);
			} else {
				finish();
				overridePendingTransition(0, R.anim.popup_exit);
			}
		}
	}
	@Override
	protected void applyEnterTransition() {
		overridePendingTransition(R.anim.popup_enter, 0);
	}

	@Override
	public boolean isLightStatusBar() {
		return false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		lifecycleHelper.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
        lifecycleHelper.onPause();
	}

	@Override
	protected void onDestroy() {
        // Player teardown is forwarded before the base class's onDestroy runs.
        lifecycleHelper.onDestroy();
		super.onDestroy();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Acts only on the back key's UP event; the DOWN event goes straight to the base class.
		if(event.getKeyCode() == KeyEvent.KEYCODE_BACK &&
		   event.getAction() == KeyEvent.ACTION_UP) {
			// While the controller is active, back first returns the player to portrait and
			// consumes the event.
			if(this.videoPlayer != null && this.videoPlayer.isControllerActive()){
				this.videoPlayer.setRequestedOrientationPortrait();
				return true;
			}else {
				if (videoPlayer != null) {
					// Otherwise the player is destroyed before exiting, and the event still goes
					// on to super.
					videoPlayer.onDestroy();
				}
				exitPreview();
			}
		}
		return super.dispatchKeyEvent(event);
	}

}
