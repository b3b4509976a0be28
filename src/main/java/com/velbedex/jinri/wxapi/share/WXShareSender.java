/*
 * Sends content to WeChat through the IWXAPI passed in, and turns the SDK's response codes into
 * share events and toasts. share(dowhat) is the entry point: it checks install state and the
 * supported API level, then picks a builder by dowhat. Most builders only fill a
 * SendMessageToWX.Req, which share then gives a scene and sends; the text and log builders send on
 * their own. Most builders read the static currentShareData, so the default and emotion paths need
 * setShareData to have run first. On the 1024 and 2048 paths, a thumbnail that fails to decode
 * makes share run again after 200 ms, while retryCount is below 3.
 */
package com.velbedex.jinri.wxapi.share;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.velbedex.jinri.R;
import com.velbedex.jinri.job.image.path.ImageFiles;
import com.velbedex.jinri.log.UploadLogger;
import com.velbedex.jinri.module.feed.model.RawFeedItem;
import com.velbedex.jinri.module.pojo.Item;
import com.velbedex.jinri.module.share.helper.ShareHelper;
import com.velbedex.jinri.module.share.model.ShareData;
import com.velbedex.jinri.system.Application;
import com.velbedex.jinri.utils.BitmapUtils;
import com.velbedex.jinri.utils.DisplayUtils;
import com.velbedex.jinri.utils.io.StoragePaths;
import com.velbedex.jinri.utils.tips.TipsToast;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXEmojiObject;
import com.tencent.mm.opensdk.modelmsg.WXFileObject;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 微信分享
 */
class WXShareSender {

	/**
	 * Static, so every sender instance shares the same data; if it is null the default and emotion
	 * paths throw, and their catch blocks only print the error.
	 */
	private static com.velbedex.jinri.module.share.model.ShareData currentShareData = null;
	private IWXAPI api;
	/**
	 * Counts thumbnail decode failures in setThumbFromFile; once it reaches 3, further failures
	 * stop scheduling retries.
	 */
	private int retryCount = 0;

	WXShareSender(IWXAPI api) {
		this.api = api;
	}

	void share(final int dowhat) {
		SendMessageToWX.Req req;
		// 判断是否安装微信客户端
		if (!api.isWXAppInstalled()) {
			TipsToast.getInstance().showHappy("\u5bf9\u4e0d\u8d77\uff0c\u60a8\u5c1a\u672a\u5b89\u88c5\u5fae\u4fe1\u5ba2\u6237\u7aef");
			return;
		}

		int wxSdkVersion = api.getWXAppSupportAPI();
		// A zero support level is treated as WeChat not being launchable, and nothing is sent.
		if (wxSdkVersion == 0) {
			TipsToast.getInstance().showHappy("\u5fae\u4fe1\u542f\u52a8\u5931\u8d25\n\u8bf7\u68c0\u67e5\u60a8\u7684\u5fae\u4fe1\u6743\u9650\u6216\u8005\u624b\u52a8\u542f\u52a8\u5fae\u4fe1\u4ee5\u540e\u518d\u8bd5");
			return;
		}

		// 判断微信版本是否兼容
		if (8 == dowhat || 1024 == dowhat) {
			if (wxSdkVersion < 0x21020001) {
				TipsToast.getInstance().showHappy("\u5fae\u4fe1\u7248\u672c\u8fc7\u4f4e\n\u4e0d\u652f\u6301\u5206\u4eab\u5230\u670b\u53cb\u5708");
				return;
			}
		} else if (16 == dowhat) {
			if (wxSdkVersion < 0x22000001) {
				TipsToast.getInstance().showHappy("\u5fae\u4fe1\u7248\u672c\u8fc7\u4f4e\n\u4e0d\u652f\u6301\u6536\u85cf\u5230\u5fae\u4fe1");
				return;
			}
		} else if (wxSdkVersion < 0x21010001) {
			TipsToast.getInstance().showHappy("\u5fae\u4fe1\u7248\u672c\u8fc7\u4f4e\n\u4e0d\u652f\u6301\u5206\u4eab\u5230\u5fae\u4fe1\u597d\u53cb");
			return;
		}

		req = new SendMessageToWX.Req();
		try {
			// 100 and 101 build an emoji or image message; 1024 and 2048 build the doodle image
			// and return early when a thumbnail retry was scheduled; 4096 and 8192 return because
			// their builders send by themselves; anything else becomes a webpage or mini-program
			// card.
			switch (dowhat) {
			case 100:
			case 101:
				shareEmotion(req, dowhat);
				break;
			case 1024:
				if (shareImageWithoutBroadcast(req, dowhat)) return;
				break;
			case 2048:
				if (shareImage(req, dowhat)) return;
				break;
			case 4096:	//分享log文件
				shareLog(req);
				return;
			case 8192:
				shareText(req);
				return;
			default:
				// Throws if setShareData was never called; the catch below only prints it and
				// nothing is sent.
				shareItem(currentShareData.newsItem, req, dowhat);
				break;
			}

			// Except for 1024, the scene comes from currentShareData.doWhat, not from the dowhat
			// argument; this overrides the scene 0 that shareEmotion set.
			req.scene = 1024 == dowhat ? SendMessageToWX.Req.WXSceneTimeline : getScene();
			api.sendReq(req);

		} catch (Exception e) {
			// 只需打印日志即可
			e.printStackTrace();
		}
	}
	
	/**
	 * 分享text文本
	 */
	void shareText(final SendMessageToWX.Req req) {
		String text = "\u4eca\u65e5\u6700\u4f73";
		// Shared text replaces the built-in default whenever share data is set, even when that
		// text is empty.
		if (currentShareData != null) {
			text = currentShareData.text;
		}
		// 初始化一个WXTextObject对象
		WXTextObject textObj = new WXTextObject();
		textObj.text = text;

		// 用WXTextObject对象初始化一个WXMediaMessage对象
		WXMediaMessage msg = new WXMediaMessage(textObj);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd-HH.mm.ss");
		msg.title = "jinrizuijia-" + sdf.format(new Date());
		msg.description = text;
		msg.mediaObject = textObj;

		// Sent here rather than by share, which returns right after shareText, so the request goes
		// out once and always with scene 0.
		req.transaction = createTransaction("text");
		req.message = msg;
		req.scene = 0; // 发送给朋友

		// 调用api接口，发送数据到微信
		api.sendReq(req);
	}
	
	/**
	 * 分享log文件
	 */
	void shareLog(final SendMessageToWX.Req req) {
		// The request is built and sent only in onEvent, after compression reports back, so
		// shareLog returns before anything is sent and share returns without touching req.
		UploadLogger.compressLog(new com.velbedex.jinri.startup.StartupListener() {

			@Override
			public void onEvent(int msgId, Object obj) {
				// 初始化一个WXfileObject，并初始化
				WXFileObject thumpObj = new WXFileObject();
				thumpObj.setFilePath(StoragePaths.COMPRESS_LOG_FILE);
				WXMediaMessage msg = new WXMediaMessage(thumpObj);
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd-HH.mm.ss");
				msg.title = "jinrizuijia-" + sdf.format(new Date());
				msg.description = "\u4e0a\u4f20log.zip";
				// The "log" prefix makes onSuccess skip the doodle finish broadcast for this
				// share.
				req.transaction = createTransaction("log");
				req.message = msg;
				req.scene = 0; // 发送给朋友
				// 调用api接口，发送数据到微信
				api.sendReq(req);
			}

			@Override
			public void onError(int msgId, Object obj) {
				// Code 2 shows a failure toast with its own message; 0 and every other code show
				// the same error toast.
				switch (msgId) {
				case 0:
					TipsToast.getInstance().showError("log\u6587\u4ef6\u538b\u7f29\u5931\u8d25");
					break;
				case 2:
					TipsToast.getInstance().showFailure("\u65e0\u65e5\u5fd7\u53ef\u5171\u4eab");
					break;
				default:
					TipsToast.getInstance().showError("log\u6587\u4ef6\u538b\u7f29\u5931\u8d25");
					break;
				}
			}

		});
	}

	/**
	 * 分享图片（涂鸦）
	 **/
	private boolean shareImage(SendMessageToWX.Req req, int dowhat) {
		WXImageObject imgObj = new WXImageObject();

		boolean isGif = false;

		File f = new File(StoragePaths.DOO_IMAGE_FILE);
		if (!f.exists()) {
			TipsToast.getInstance().showError("\u56fe\u7247\u4e0d\u5b58\u5728");
			return false;
		}
		WXMediaMessage msg;
		// Without share data the doodle is sent as a plain image; isGifForDoodleShare switches it
		// to an emoji object pointing at the same file.
		if (currentShareData != null) {
			isGif = currentShareData.isGifForDoodleShare;
		}
		if (isGif) {
			WXEmojiObject emojiObj = new WXEmojiObject();
			emojiObj.emojiPath = f.getAbsolutePath();
			msg = new WXMediaMessage(emojiObj);
		} else {
			imgObj.setImagePath(StoragePaths.DOO_IMAGE_FILE);
			msg = new WXMediaMessage(imgObj);
		}
		// A true result schedules another full share() in 200 ms and ends this pass without
		// filling or sending req.
		if (setThumbFromFile(msg, StoragePaths.DOO_IMAGE_FILE)) {
			shareDelayed(dowhat);
			return true;
		}
		req.transaction = createTransaction("image");
		req.message = msg;
		// Not sent when the thumbnail is retried; this is the only difference from
		// shareImageWithoutBroadcast.
		LocalBroadcastManager.getInstance(Application.getInstance()).sendBroadcast(new Intent("finish_doodle_action"));
		return false;
	}

	/**
	 * Used by the 1024 path, whose request share forces to the timeline scene regardless of
	 * currentShareData.
	 */
	private boolean shareImageWithoutBroadcast(final SendMessageToWX.Req req, int dowhat) {
		WXImageObject imgObj = new WXImageObject();

		boolean isGif = false;

		File file = new File(StoragePaths.DOO_IMAGE_FILE);
		if (!file.exists()) {
			TipsToast.getInstance().showError("\u56fe\u7247\u4e0d\u5b58\u5728");
			return false;
		}
		WXMediaMessage msg;
		if (currentShareData != null) {
			isGif = currentShareData.isGifForDoodleShare;
		}
		if (isGif) {
			WXEmojiObject emojiObj = new WXEmojiObject();
			emojiObj.emojiPath = file.getAbsolutePath();
			msg = new WXMediaMessage(emojiObj);
		} else {
			imgObj.setImagePath(StoragePaths.DOO_IMAGE_FILE);
			msg = new WXMediaMessage(imgObj);
		}
		if (setThumbFromFile(msg, StoragePaths.DOO_IMAGE_FILE)) {
			shareDelayed(dowhat);
			return true;
		}
		req.transaction = createTransaction("image");
		req.message = msg;
		return false;
	}

	private void shareEmotion(final SendMessageToWX.Req req, int dowhat) {
		try {
			boolean isGif = currentShareData.isGifForDoodleShare;
			// Only the first entry of imageWeiXinQQUrls is used, mapped to its local Fresco cache
			// path; an empty or null array throws here, and the catch leaves req without a
			// message.
			String path = ImageFiles.getFrescoPath(currentShareData.imageWeiXinQQUrls[0]);
			WXMediaMessage msg;
			if (isGif){
				WXEmojiObject emojiObject = new WXEmojiObject();
				emojiObject.emojiPath = path;
				msg = new WXMediaMessage(emojiObject);
			}else {
				WXImageObject imgObj = new WXImageObject();
				imgObj.imagePath = path;
				msg = new WXMediaMessage(imgObj);
			}
			// The retry flag is ignored here, so a failed decode leaves the message without
			// thumbData.
			setThumbFromFile(msg, path);
			req.message = msg;
			req.transaction = "share wecaht emotion" + System.currentTimeMillis();
			req.scene = 0;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void shareItem(final Item item, final SendMessageToWX.Req req, int dowhat) {
		String[] urls = null;
		String[] weiXinQQUrls = currentShareData.imageWeiXinQQUrls;
		String[] zoneUrls = currentShareData.imageWeiBoQZoneUrls;
		// The two lists are merged, imageWeiXinQQUrls first, only when both are non-null; for
		// example, 2 and 3 entries give a 5-entry array with the zone URLs at indexes 2 to 4.
		// Otherwise urls stays null.
		if (zoneUrls != null && zoneUrls.length >= 0 && weiXinQQUrls != null && weiXinQQUrls.length >= 0) {
			urls = new String[weiXinQQUrls.length + zoneUrls.length];
			System.arraycopy(weiXinQQUrls, 0, urls, 0, weiXinQQUrls.length);
			System.arraycopy(zoneUrls, 0, urls, weiXinQQUrls.length, zoneUrls.length);
		}

		fillWebpageRequest(req, item, currentShareData.mFeedItem, dowhat, urls);
		currentShareData.roseListCellBitmap = null;
	}

	private void shareDelayed(final int dowhat) {
		// Re-runs the whole share, including the install and version checks, so a retried image
		// share rebuilds req from scratch.
		Application.getInstance().postDelayed(new Runnable() {

			@Override
			public void run() {
				share(dowhat);
			}
		}, 200);
	}

	/**
	 * WebPage式回填消息填写
	 */
	private SendMessageToWX.Req fillWebpageRequest(final SendMessageToWX.Req req, Item feedItem, RawFeedItem rawFeedItem, int dowhat, String[] urls) {
		boolean isMini = false;
        // Dowhat 8 never becomes a mini program; any other code does when the raw feed item
        // carries a non-empty wx_miniShareUrl.
        if (8 != dowhat && rawFeedItem != null && rawFeedItem.share_info != null && !TextUtils.isEmpty(rawFeedItem.share_info.wx_miniShareUrl)) {
            isMini = true;
        }
		WXMediaMessage msg;
		if (isMini) {
            WXMiniProgramObject miniProgramObj = new WXMiniProgramObject();
            miniProgramObj.userName = "gh_000000000000";
            // The share URL is used when it starts with http in any letter case, otherwise the
            // item's plain URL; the webpage case below uses the same rule.
            miniProgramObj.webpageUrl = feedItem.getShareUrl().toLowerCase(Locale.US).startsWith("http") ? feedItem.getShareUrl() : feedItem.getUrl();
            miniProgramObj.path = rawFeedItem.share_info.wx_miniShareUrl;
            msg = new WXMediaMessage(miniProgramObj);
        } else {
            WXWebpageObject webObj = new WXWebpageObject();
            webObj.webpageUrl = feedItem.getShareUrl().toLowerCase(Locale.US).startsWith("http") ? feedItem.getShareUrl() : feedItem.getUrl();
			msg = new WXMediaMessage(webObj);
        }
		// The title falls back to getTitle only when the share title is exactly empty; for 16 and
		// 8, a non-empty long title wins over both.
		msg.title = "".equals(feedItem.getShareTitle()) ? feedItem.getTitle() : feedItem.getShareTitle();
		if (16 == dowhat) {
			msg.title = "".equals(feedItem.getLongTitle()) ? msg.title : feedItem.getLongTitle();
		} else if (8 == dowhat) {
			msg.title = "".equals(feedItem.getLongTitle()) ? msg.title : feedItem.getLongTitle();
		}
		msg.description = "".equals(feedItem.getShareContent()) ? feedItem.getBstract() : feedItem.getShareContent();
		// An http share image replaces the merged URL list, so only that one image is tried for
		// the thumbnail.
		if (feedItem.getShareImg().toLowerCase(Locale.US).startsWith("http")) {
			urls = new String[] { feedItem.getShareImg() };
		}
		try {
			if (urls != null && urls.length > 0) {
				// Mini-program thumbnails aim at 128 KB and others at 32 KB; a missing file, a
				// failed decode or any thrown error ends in the bundled default icon.
				setThumbFromUrls(msg, feedItem, urls, isMini ? 128 : 32);
			} else {
				setDefaultThumb(msg);
			}
		} catch (Throwable e) {
			e.printStackTrace();
			setDefaultThumb(msg);
		}
		req.transaction = createTransaction("webpage");
		req.message = msg;
		return req;
	}

	/**
	 * 生成一个唯一标识
	 *
	 * @param type 标识前缀
	 */
	private String createTransaction(String type) {
		// Gives, for example, "webpage" followed by the current millis; onResp and onSuccess only
		// look for "log" inside it, and two calls in the same millisecond give equal values.
		return type == null ? String.valueOf(System.currentTimeMillis()) : (type + System.currentTimeMillis());
	}

	/**
	 * 设置缩略图，返回true表示需要稍后重试分享
	 */
	private boolean setThumbFromFile(WXMediaMessage msg, String file) {
		// True means "retry the share later" and is set only while retryCount is below 3; a
		// missing file shows a toast and returns false without a thumbnail.
		boolean toCache = false;
		File f = new File(file);
		if (!f.exists()) {
			TipsToast.getInstance().showError("\u56fe\u7247\u4e0d\u5b58\u5728");
		} else {
			try {
				// If the encoded sampled bitmap exceeds 32 KB, it is decoded again with
				// decodeScaledFile at 100 and re-encoded; if that second decode fails, the default
				// icon is used instead.
				Bitmap bm = BitmapUtils.decodeSampled(file, 200);
				if (bm == null) {
					if (retryCount < 3) {
						toCache = true;
						retryCount++;
					} else {
						TipsToast.getInstance().showError("\u56fe\u7247\u592a\u5927");
						toCache = false;
					}
				} else {
					byte[] bs = BitmapUtils.bitmapToBytes(bm, false);
					if (bs.length > 32*1024) {
						bm = BitmapUtils.decodeScaledFile(Application.getInstance(), f, 100);
						if (bm == null) {
							setDefaultThumb(msg);
							return false;
						} else {
							bs = BitmapUtils.bitmapToBytes(bm, true);
						}
					}
					msg.thumbData = bs;
				}
			} catch (Throwable t) {
				// Any throw while decoding also counts toward retryCount, which keeps growing even
				// after retries stop.
				toCache = retryCount < 3;
				retryCount++;
			}
		}
		return toCache;
	}

	private void setThumbFromUrls(WXMediaMessage msg, Item feedItem, String[] urls, int kb) throws Exception {
		File file = ImageFiles.findFirstFile(urls);
		if (file == null || !file.exists()) {
			setDefaultThumb(msg);
		} else {
			Bitmap bitmap = BitmapUtils.decodeFile(file.getAbsolutePath());
			byte[] bytes = bitmap == null ? null : compressBitmap(bitmap, kb, true);
			if (bytes == null) {
				setDefaultThumb(msg);
			} else {
				msg.thumbData = bytes;
			}
		}
	}

	private void setThumbFromResource(WXMediaMessage msg, int resId) {
		try {
			Resources res = Application.getInstance().getResources();
			// Compressed toward 32 KB, the same target the non-mini webpage thumbnails use; a
			// failure leaves thumbData untouched.
			msg.thumbData = compressBitmap(BitmapFactory.decodeResource(res, resId), 32, true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void setDefaultThumb(WXMediaMessage msg) {
		setThumbFromResource(msg, R.drawable.share_icon_for_wx);
	}

	/**
	 * 压缩Bitmap
	 * @param bitmap	原图
	 * @param sizeInKb	压完后的目标大小（KB）
	 * @param autoRecycle	压完后是否释放用于压缩的图
	 * @return	压缩后的JPEG数据，失败返回null
	 */
	public static byte[] compressBitmap(Bitmap bitmap, int sizeInKb, boolean autoRecycle) {
		Bitmap newbitmap = bitmap;
		int allNeedKb = sizeInKb;
		// Shrinking happens only when the raw pixel bytes exceed 20 times the target; for example,
		// a 1080x2400 bitmap at 4 bytes per pixel holds 10,368,000 bytes, and 10,368,000/20 =
		// 518,400 > 32,768 for a 32 KB target.
		if (newbitmap.getByteCount() / 20 > 1024 * allNeedKb) {
			long maxWidth = newbitmap.getWidth();
			long maxHeight = newbitmap.getHeight();
			long baseWidth = DisplayUtils.getScreenWidth();
			boolean bScale = false;
			boolean bDivideK = false;
			// Images wider than twice the screen are first sized down to screen width, with the
			// height scaled in proportion.
			if (maxWidth > 2 * baseWidth) {
				bScale = true;
				maxHeight = newbitmap.getHeight() * baseWidth / newbitmap.getWidth();
				maxWidth = baseWidth;
			}
			// scale is bytes per pixel, and divK is the row count whose pixel bytes at maxWidth
			// equal 20 times the target; with the bitmap above on a 1080-wide screen, 655,360/1080
			// = 606 and 606/4 = 151 rows.
			int scale = (newbitmap.getRowBytes() / newbitmap.getWidth());
			long divK = (1024 * allNeedKb * 20 / maxWidth) / scale;
			long tmp = maxHeight;
			if (divK < maxHeight) {
				maxHeight = divK;
				bDivideK = true;
			} else {
				maxHeight = tmp;
			}
			// The plain scaled copy is made only when the width was reduced but the height needed
			// no cut; otherwise the matrix step below handles both.
			if (bScale && !bDivideK) {
				newbitmap = Bitmap.createScaledBitmap(bitmap, (int) maxWidth, (int) maxHeight, true);
			}
			// The matrix scales to maxWidth and keeps only the top rows: the source crop height is
			// maxHeight/nRate, so the result is maxWidth by maxHeight, here 1080 by 151 with nRate
			// 1.0.
			if (bDivideK) {
				Matrix ma = new Matrix();
				float nRate = (maxWidth + 0.0f) / newbitmap.getWidth();
				ma.postScale(nRate, nRate);
				newbitmap = Bitmap.createBitmap(newbitmap, 0, 0, newbitmap.getWidth(), (int) (maxHeight / nRate), ma, true);
			}
		}
		Bitmap bit = newbitmap;
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		int tmpquality = 100;
		byte[] bytes = null;
		try {
			// JPEG quality starts at 100 and drops by 10 per pass, so there are at most ten
			// encodings (100 down to 10); the last output is returned even if it is still at or
			// above the target.
			do {
				outputStream.reset();
				if (tmpquality > 0 && tmpquality <= 100) {
					bit.compress(Bitmap.CompressFormat.JPEG, tmpquality, outputStream);
				}
				bytes = outputStream.toByteArray();
				tmpquality -= 10; // 每次降低10%质量来压缩
				DisplayUtils.isLowDevice();
			} while (bytes.length >= allNeedKb * 1024 && tmpquality > 0);

			outputStream.close();
		} catch (Exception e) {
			bytes = null;
			return null;
		} finally {
			// Recycles the bitmap that was encoded: the shrunk copy when one was made, otherwise
			// the caller's bitmap.
			if (autoRecycle) {
				BitmapUtils.recycle(bit);
			}
		}
		return bytes;
	}

	/**
	 * Reads doWhat from the shared data, not from share's argument: 8, 1024 and 101 go to the
	 * timeline, 16 to favorites, and everything else, including no data, stays 0.
	 */
	private static int getScene() {
		int scene =  0;
		int dowhat = 0;
		if (currentShareData != null) {
			dowhat = currentShareData.doWhat;
		}
		if (8 == dowhat || 1024 == dowhat || 101 == dowhat) {
			scene = SendMessageToWX.Req.WXSceneTimeline;
		} else if (16 == dowhat) {
			scene = SendMessageToWX.Req.WXSceneFavorite;
		}
		return scene;
	}

	/**
	 * Routes on errCode: user cancel posts event 3, auth denied and every unlisted code post event
	 * 2, and ok goes to onSuccess, which posts event 1.
	 */
	void onResp(BaseResp resp) {
		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_OK:
			onSuccess(resp);
			break;
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			onCancel();
			break;
		case BaseResp.ErrCode.ERR_AUTH_DENIED:
			onDenied();
			break;
		default:
			onOtherError(resp);
			break;
		}
        if (resp.transaction != null && resp.transaction.contains("log")) {
        }
	}

	private String onSuccess(BaseResp resp) {
		// Only SendMessageToWX responses trigger the broadcast, the event and the toast; any other
		// ok response just returns.
		if (resp instanceof SendMessageToWX.Resp) {
			final String successText = Application.getInstance().getResources().getString(R.string.share_success);
            // Log shares, recognised by "log" in the transaction, skip the doodle finish
            // broadcast; a null transaction still sends it.
            if (resp.transaction == null || !resp.transaction.contains("log")) {
                LocalBroadcastManager.getInstance(Application.getInstance()).sendBroadcast(new Intent("finish_doodle_action"));
            }
			ShareHelper.postShareEvent(1, 1);
			// The success toast appears 500 ms after the event is posted.
			Application.getInstance().postDelayed(new Runnable() {
				
				@Override
				public void run() {
					TipsToast.getInstance().showSuccess(successText);
				}
			}, 500);
			return "0"; // 成功
		} else {
			return "0"; // 成功
		}
	}

	private String onCancel() {
		@SuppressWarnings("unused")
		final String cancelText = Application.getInstance().getResources().getString(R.string.share_cancel);
		//日志统计 分享到微信-取消
		ShareHelper.postShareEvent(1, 3);
		return "1"; // 取消
	}

	private String onDenied() {
		//日志统计 分享到微信-失败
		ShareHelper.postShareEvent(1, 2);
		return "2"; // 失败
	}

	private String onOtherError(BaseResp resp) {
		//日志统计 分享到微信-失败
		ShareHelper.postShareEvent(1, 2);

		return "3"; // 其他
	}

	/**
	 * Writes the static field, so the data applies to every sender instance until it is replaced.
	 */
	public void setShareData(com.velbedex.jinri.module.share.model.ShareData shareData) {
		this.currentShareData = shareData;
	}
}
