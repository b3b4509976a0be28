/*
 * Base activity for a swipeable full-screen image preview. It reads parallel per-page URL lists
 * from its launching intent and builds one Bundle per page for a ViewPager adapter. A footer shows
 * page position, description, and share and download buttons, and stays in step with the selected
 * page. Page changes update currentIndex, and every save, share and long-click action reads it to
 * pick URLs from the same position in each list. File and bitmap work for saving and WeChat
 * sharing runs on ThreadHelper background tasks, which report back to shareHandler by message
 * code, while uiHandler shows the long-click menu or rebuilds pages. When the user leaves on a
 * different page than the starting one, that index is returned to the caller.
 */
package com.velbedex.jinri.module.exportedui;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velbedex.base.network.http.common.NetStatusReceiver;
import com.velbedex.fresco.imageformat.ImageFormat;
import com.velbedex.fresco.imageformat.ImageFormatChecker;
import com.velbedex.fresco.imagepipeline.request.ImageRequest;
import com.velbedex.jinri.R;
import com.velbedex.jinri.thread.TimedRunnable;
import com.velbedex.jinri.thread.ThreadHelper;
import com.velbedex.jinri.job.image.ImageLoader;
import com.velbedex.jinri.job.image.ImageLoader2;
import com.velbedex.jinri.job.image.ImageLoader2.ImageResult;
import com.velbedex.jinri.job.jobqueue.JobPriority;
import com.velbedex.jinri.job.image.path.ImageFiles;
import com.velbedex.jinri.job.cache.BitmapCache;
import com.velbedex.jinri.module.exportedui.view.ImageDescriptionViewBase;
import com.velbedex.jinri.module.exportedui.view.ImagePreviewFooter;
import com.velbedex.jinri.module.exportedui.view.TouchImagePreviewView;
import com.velbedex.jinri.module.exportedui.view.ViewPagerEnhanced;
import com.velbedex.jinri.module.feed.model.RawFeedItem;
import com.velbedex.jinri.module.pojo.Item;
import com.velbedex.jinri.module.share.helper.ShareHelper;
import com.velbedex.jinri.module.statistics.server.track.FeedTracker;
import com.velbedex.jinri.system.Application;
import com.velbedex.jinri.utils.activitystack.ActivityStack;
import com.velbedex.jinri.utils.permission.PermissionItem.PermissionCallback;
import com.velbedex.jinri.utils.permission.PermissionHelper;
import com.velbedex.jinri.utils.permission.PermissionRegistry;
import com.velbedex.jinri.utils.FileUtils;
import com.velbedex.jinri.utils.AppUtils;
import com.velbedex.jinri.utils.BitmapUtils;
import com.velbedex.jinri.utils.io.StoragePaths;
import com.velbedex.jinri.utils.DisplayUtils;
import com.velbedex.jinri.utils.StringUtils;
import com.velbedex.jinri.log.UploadLogger;
import com.velbedex.jinri.utils.tips.TipsToast;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXEmojiObject;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 图片预览的基类.
 */
public abstract class BaseImagePreViewActivity extends BaseActivity
{

    /**
     * list of waiting images.
     */
    protected List<String> viewImages;

    /**
     * list of image descriptions.
     */
    protected List<String> descImages;

    /**
     * list of waiting for compression of the picture.
     */
    protected List<String> compressImages;

    /**
     * list of waiting for the original picture.
     */
    protected List<String> origImages;

    /**
     * list of waiting picture.
     */
    protected List<String> gifImages;

    /**
     * list of waiting Bundle from and arguments.
     */
    protected List<Bundle> imageBundles;

    /**
     * page adapter to display pictures.
     */
    protected ImagePagerAdapter imagePagerAdapter;

    /**
     * cur preview item index.
     */
    protected int currentIndex;

    /**
     * first preview of item index.
     */
    protected int initialIndex;

    /**
     * _item number of Page.
     */
    private int pageCount;

    /**
     * Long-click menu controls; all four live inside longClickLayout and are looked up from it in
     * initViews rather than from the whole window.
     */
    private TextView cancelView;
    private ImageView longClickCutImage;
    private RelativeLayout longClickLayout;
    private TextView saveImageView;
    private TextView shareToWechatView;
    /**
     * Full-page mask behind the preview; initViews gives it the mask_page_color background once
     * and nothing here changes it afterwards.
     */
    private View detailPreMaskView;

    protected ActivityStack imageCache = null;

    /**
     * viewpager view.
     */
    protected ViewPagerEnhanced viewPager;

    /**
     * Feed item from the simple_item_key extra; passed to FeedTracker on download clicks and to
     * the share manager when the footer share button is pressed.
     */
    protected RawFeedItem feedItem;

    /**
     * from details on the page loading of custom data transfer.
     */
    protected String detailChannelId = "";

    /**
     * shared data objects.
     */
    protected Item sharedItem = null;

    /**
     * Detail item whose thumbnail arrays fill the later slots of arrayOfWeiBoQzoneZUrls;
     * parseIntent reads it from the intent only while it is still null, so a value set earlier is
     * kept.
     */
    protected Item item;

    /**
     * Handle returned by ImageLoader2 for the last download started by loadImageForAction; each
     * new download replaces the previous handle.
     */
    private ImageResult imageLoadTask = null;

    /**
     * Page view most recently reported by the adapter's page listener; stays null until the first
     * page is selected.
     */
    private TouchImagePreviewView currentPreviewView = null;

    /**
     * Protected so subclasses can set it; exitPreview reads it just before handing off to the base
     * exitPreview.
     */
    protected boolean isSwipeBackEnabled;

    /**
     * 图片预览底部分享.
     */
    protected ImagePreviewFooter footer;

    // 微信sdk API
    private IWXAPI wxApi;

    /**
     * Half-turn rotation used by initRotatedBitmaps to turn both sliding indicator images upside
     * down.
     */
    private Matrix rotateMatrix = null;
    /**
     * Rotated copies of the sliding indicator drawables; this activity owns them and recycles them
     * in onDestroy.
     */
    private Bitmap slidingDisableBitmap = null;
    private Bitmap slidingEnableBitmap = null;

    protected boolean isPageReady = false;
    /**
     * Set by hideLongClickMenu once it has scheduled or skipped an entry animation, and cleared
     * again by onConfigurationChanged.
     */
    private boolean needRestoreAnimation = false;
    /**
     * True from a switch to landscape until the next hideLongClickMenu that passes its animation
     * check; while true, that call skips the entry animation and then clears the flag.
     */
    private boolean isLandscapeMode = false;
    /**
     * When true, the next hideLongClickMenu skips its whole animation block; the method resets it
     * to false every time it actually hides a visible menu.
     */
    private boolean isLongClickHandled = false;
    /**
     * Loaded lazily by updatePreviewAnimation and dropped on each configuration change, so the
     * next use loads it again.
     */
    private Animation fadeInAnimation = null;

    /**
     * Order matters: the layout must exist before initViews looks up views, parseIntent must fill
     * the URL lists before refreshPages builds page bundles, and initViews must assign footer
     * before initListeners, updateFooterOrientation and refreshPageInfo use it. refreshPageInfo
     * runs after refreshPages because updateDescription reads the pageCount that refreshPages
     * computes.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentLayout();
        parseIntent(getIntent());

        initViews();

        initListeners();
        initRotatedBitmaps();
        refreshPages();
        updateFooterOrientation();
        setShareParams();
        refreshPageInfo(initialIndex);

        // 注册微信分享sdk.
        wxApi = WXAPIFactory.createWXAPI(Application.getInstance(), "WECHAT_APP_ID_PLACEHOLDER");
        // The WeChat API object is created on the application context and registered here;
        // onDestroy unregisters, detaches and nulls it, and shareHandler drops send requests once
        // it is null.
        wxApi.registerApp("WECHAT_APP_ID_PLACEHOLDER");
    }

    /**
     * Subclasses supply the layout here; it runs before any findViewById in initViews, so it must
     * contain the viewpager, long-click layout, mask and footer ids used there.
     */
    protected abstract void setContentLayout();

    /**
     * 解析从图片页面intent的内容.
     *
     * @param intent who's extended data
     */
    protected void parseIntent(Intent intent)
    {
        // A null intent leaves every list null, which later code treats as zero pages: pageCount
        // becomes 0 and getItemAt returns empty strings.
        if (intent != null)
        {
            // Any exception while reading extras, such as a ClassCastException from the
            // RawFeedItem cast, shows an error toast, uploads a log line and finishes the
            // activity.
            try
            {
                viewImages = intent.getStringArrayListExtra("com.velbedex.jinri.view_image");

                // GIF等图片对应的描述.
                descImages = intent.getStringArrayListExtra("com.velbedex.jinri.desc_image");
                compressImages = intent.getStringArrayListExtra("com.velbedex.jinri.view_compress_image");
                origImages = intent.getStringArrayListExtra("com.velbedex.jinri.view_orig_image");
                gifImages = intent.getStringArrayListExtra("com.velbedex.jinri.view_gif_image");

                if (item == null)
                {
                    item = intent.getParcelableExtra("com.velbedex.jinri.detail");
                }
                feedItem = (RawFeedItem) intent.getParcelableExtra("simple_item_key");
                detailChannelId = intent.getStringExtra("com.velbedex_detail_chlid");
                // The starting page comes from the index extra, default 0; currentIndex starts
                // equal to it so exitPreview can tell whether the user moved.
                initialIndex = intent.getIntExtra("index", 0);
                currentIndex = initialIndex;
            }
            catch (Exception e)
            {
                TipsToast.getInstance().showError("数据异常\n加载失败");
                UploadLogger.logError(getLocalClassName(), "bundle数据解析异常");
                finish();
            }
        }

    }

    @Override
    protected void onStart()
    {
        super.onStart();
    }

    private void resetPreviewState()
    {
    }

    @Override
    public boolean isLightStatusBar()
    {
        return false;
    }

    /**
     * Entry and exit both use the same popup_enter/popup_exit animation pair.
     */
    @Override
    protected void applyEnterTransition()
    {
        overridePendingTransition(R.anim.popup_enter, R.anim.popup_exit);
    }

    @Override
    protected void applyExitTransition()
    {
        overridePendingTransition(R.anim.popup_enter, R.anim.popup_exit);
    }

    /**
     * Sets the footer layout from the orientation at startup; onConfigurationChanged keeps it
     * updated after that.
     */
    private void updateFooterOrientation()
    {
        int orientation = getResources().getConfiguration().orientation;
        boolean isLandscape = (orientation == Configuration.ORIENTATION_LANDSCAPE);
        footer.setOrientation(isLandscape);
    }

    /**
     * Each source drawable is decoded, copied through rotateMatrix with filtering, and recycled
     * right away, so only the rotated copy stays in memory. A drawable that fails to decode leaves
     * its field null.
     */
    private void initRotatedBitmaps()
    {
        rotateMatrix = new Matrix();
        rotateMatrix.setRotate(-180);
        Bitmap disableBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.image_desc_sliding_disable);
        Bitmap enableBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.image_desc_sliding_enable);
        if (disableBitmap != null)
        {
            slidingDisableBitmap = Bitmap.createBitmap(disableBitmap, 0, 0, disableBitmap.getWidth(),
                    disableBitmap.getHeight(), rotateMatrix, true);
            disableBitmap.recycle();
        }
        if (enableBitmap != null)
        {
            slidingEnableBitmap = Bitmap.createBitmap(enableBitmap, 0, 0, enableBitmap.getWidth(),
                    enableBitmap.getHeight(), rotateMatrix, true);
            enableBitmap.recycle();
        }
    }

    /**
     * Releases what this activity owns before calling the base onDestroy: the URL lists, the two
     * rotated bitmaps, queued uiHandler messages, and the WeChat registration.
     */
    @Override
    protected void onDestroy()
    {
        if (viewImages != null)
        {
            viewImages.clear();
            viewImages = null;
        }
        if (descImages != null)
        {
            descImages.clear();
            descImages = null;
        }
        if (compressImages != null)
        {
            compressImages.clear();
            compressImages = null;
        }
        if (origImages != null)
        {
            origImages.clear();
            origImages = null;
        }
        if (gifImages != null)
        {
            gifImages.clear();
            gifImages = null;
        }
        if (slidingDisableBitmap != null)
        {
            slidingDisableBitmap.recycle();
            slidingDisableBitmap = null;
        }
        if (slidingEnableBitmap != null)
        {
            slidingEnableBitmap.recycle();
            slidingEnableBitmap = null;
        }
        // Removing all callbacks and messages keeps a queued code 5 or 6 from touching views after
        // destruction.
        if (uiHandler != null)
        {
            uiHandler.removeCallbacksAndMessages(null);
        }
        isPageReady = false;
        // Any running pager animation is cleared, and the app-wide animation flag is left as is.
        if (viewPager != null)
        {
            viewPager.clearAnimation();
        }
        // unregisterApp and detach are wrapped so that a failure there still lets super.onDestroy
        // run.
        try
        {
            wxApi.unregisterApp();
            wxApi.detach();
            wxApi = null;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    /**
     * 解析页面的控件， 并初始化.
     */
    protected void initViews()
    {
        // This local orientation flag is separate from the isLandscapeMode field and leaves it
        // unchanged.
        boolean isLandscapeMode = getApplicationContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;

        applyFullscreen(isLandscapeMode);
        viewPager = (ViewPagerEnhanced) findViewById(R.id.image_detail_viewpager);
        viewPager.setIsDisableSideTouch(true);
        longClickLayout = (RelativeLayout) findViewById(R.id.mLinearLayoutForLongClick);

        longClickCutImage = (ImageView) longClickLayout.findViewById(R.id.image_onlongclick_cut_event);
        saveImageView = (TextView) longClickLayout.findViewById(R.id.image_onlongclick_save_image);
        cancelView = (TextView) longClickLayout.findViewById(R.id.image_onlongclick_cancel);
        shareToWechatView = (TextView) longClickLayout.findViewById(R.id.image_onlongclick_share_to_wechat);

        // The adapter is attached empty here; refreshPages fills it with bundles later in
        // onCreate.
        imagePagerAdapter = new ImagePagerAdapter();
        viewPager.setAdapter(imagePagerAdapter);

        viewPager.setPageMargin(DisplayUtils.getPageMargin());

        // When the adapter reports a selected page, its view is stored as currentPreviewView and
        // given fresh handlers: a tap leaves the preview, and a long click opens the menu and
        // consumes the event, so no tap follows it.
        imagePagerAdapter.setPageListener(new ImagePagerAdapter.OnPageSelectedListener()
        {
            @Override
            public void onPageSelected(int position, Bundle bundle, final TouchImagePreviewView view)
            {
                currentPreviewView = view;
                view.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        BaseImagePreViewActivity.this.exitPreview();
                    }
                });

                view.setOnLongClickListener(new View.OnLongClickListener()
                {
                    @Override
                    public boolean onLongClick(View v)
                    {
                        return showLongClickMenu();
                    }
                });
            }
        });
        imagePagerAdapter.setSlidingView(this);

        imageCache = ActivityStack.getInstance();

        detailPreMaskView = findViewById(R.id.detailpremask_view);
        detailPreMaskView.setBackgroundColor(getResources().getColor(R.color.mask_page_color));

        // footer must be non-null from here on, because updateFooterOrientation, refreshPages,
        // updateDescription and both footer listeners use it without checks.
        footer = (ImagePreviewFooter) findViewById(R.id.image_desc_view);
        setDescriptionView(footer);
    }

    /**
     * Puts the adapter into scrolling mode, then posts code 5 to uiHandler, which makes the menu
     * visible; hideLongClickMenu turns scrolling mode off again.
     */
    private boolean showLongClickMenu()
    {
        if (imagePagerAdapter != null)
        {
            imagePagerAdapter.setScrolling(true);
        }
        uiHandler.sendEmptyMessage(5);
        return true;
    }

    /**
     * When the app-wide animation setting is on, plays the fade-in on the pager, loading it once
     * and reusing it; when it is off, stops any animation running on the pager.
     */
    private void updatePreviewAnimation()
    {
        boolean animationOn = AppUtils.isAnimationEnabled();
        if (animationOn)
        {
            if (fadeInAnimation == null)
            {
                fadeInAnimation = AnimationUtils.loadAnimation(this, R.anim.slideplay_fade_in);
            }
            if (viewPager != null)
            {
                viewPager.startAnimation(fadeInAnimation);
            }
        }
        else if (viewPager != null)
        {
            viewPager.clearAnimation();
        }
    }

    /**
     * set preview description.
     *
     * @param vImagePreviewFooter the view of footer
     */
    protected void setDescriptionView(ImageDescriptionViewBase vImagePreviewFooter)
    {
    }

    /**
     * 监听事件的初始化,
     */
    protected void initListeners()
    {
        // A page selection updates currentIndex and refreshes the footer text and share URLs for
        // the new page, so every action after a swipe reads the new position.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            @Override
            public void onPageSelected(int position)
            {
                if (position > currentIndex)
                {
                }
                else if (position < currentIndex)
                {
                }
                currentIndex = position;
                refreshPageInfo(currentIndex);
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2)
            {
            }

            @Override
            public void onPageScrollStateChanged(int currState)
            {
                // Pager touch handling is blocked while the pager is settling and turned back on
                // in the idle and dragging states.
                if (currState == ViewPager.SCROLL_STATE_SETTLING)
                {
                    viewPager.setCanDealWithTouch(false);
                }
                else
                {
                    viewPager.setCanDealWithTouch(true);
                }
            }
        });

        // Over-scrolling the pager closes the preview when the over-scroll ends; its start is
        // ignored.
        viewPager.setOverScrollListener(new ViewPagerEnhanced.OverScrollListener()
        {
            @Override
            public void onOverScrollStart()
            {
                // do nothing
            }

            @Override
            public void onOverScrollEnd()
            {
                BaseImagePreViewActivity.this.exitPreview();
            }
        });

        // Tapping the cut image area or Cancel only hides the menu, and does nothing if it is
        // already hidden.
        longClickCutImage.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                hideLongClickMenu();
            }
        });

        // Save from the menu goes through the same permission check as the footer download button;
        // saveCurrentImage hides the menu once storage is ready.
        saveImageView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                saveCurrentImage();
            }
        });

        cancelView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                hideLongClickMenu();
            }
        });

        // Hides the menu first, then picks a file for the current page. Without a GIF URL, it
        // shares the cached original, or else the cached compressed image, as a plain image. With
        // a GIF URL, it hands off to handleImageAction, which may download first. Any exception
        // here is only printed.
        shareToWechatView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                hideLongClickMenu();
                if (!ShareHelper.isWxApiRegistered())
                {
                    showMessage("分享失败");
                }
                else
                {
                    try
                    {
                        // A page counts as having a GIF only when gifImages has a non-empty entry
                        // at currentIndex; a shorter list or an empty entry falls back to the
                        // static image.
                        if (gifImages == null || gifImages.size() <= currentIndex
                                || StringUtils.isEmpty(gifImages.get(currentIndex)))
                        {
                            String imageUrl = origImages.get(currentIndex);
                            String compressUrl = compressImages.get(currentIndex);
                            // Both candidates must already be in the Fresco disk cache; nothing is
                            // downloaded on this branch, so an uncached page reports a share
                            // failure.
                            if (isGifCached(imageUrl))
                            {
                                String gifPath = ImageFiles.getFrescoPath(imageUrl);
                                prepareShareImage(gifPath, false);
                            }
                            else if (isGifCached(compressUrl))
                            {
                                String gifPath = ImageFiles.getFrescoPath(compressUrl);
                                prepareShareImage(gifPath, false);
                            }
                            else
                            {
                                showMessage("分享失败");
                            }
                        }
                        else
                        {
                            String url = gifImages.get(currentIndex);
                            // 0: share to WeChat
                            handleImageAction(url, 0);
                        }
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            }
        });

        setFooterListeners();

    }

    /**
     * Both footer buttons read the current page's URLs through getItemAt, so a missing list or
     * index yields empty strings, and they prefer the GIF only when its Fresco file is already
     * cached.
     */
    private void setFooterListeners()
    {
        footer.setPicDownloadListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                String img = getItemAt(viewImages, currentIndex);
                String gifImage = getItemAt(gifImages, currentIndex);
                String picUrl = img;

                if (!TextUtils.isEmpty(gifImage) && isGifCached(gifImage))
                {
                    picUrl = gifImage;
                }
                // The click is tracked with the chosen URL before saving; saveCurrentImage then
                // picks the file to save from the lists itself.
                FeedTracker.trackFeedClick(FeedTracker.picDownloadCount, feedItem, detailChannelId, picUrl);
                saveCurrentImage();
            }
        });

        footer.setPicShareListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                String img = getItemAt(viewImages, currentIndex);
                String gifImage = getItemAt(gifImages, currentIndex);
                String image = img;

                String shareImgPath;
                // A cached GIF is shared from its Fresco file and flagged as a GIF for doodle
                // sharing; otherwise the Fresco file of the static view URL is used and the flag
                // is cleared.
                if (!TextUtils.isEmpty(gifImage) && isGifCached(gifImage))
                {
                    image = gifImage;
                    shareImgPath = ImageFiles.getFrescoPath(gifImage);
                    getShareManager().mShareData.isGifForDoodleShare = true;
                }
                else
                {
                    shareImgPath = ImageFiles.getFrescoPath(img);
                    getShareManager().mShareData.isGifForDoodleShare = false;
                }
                // Static field, so the chosen path is visible app-wide and is overwritten by each
                // footer share.
                StoragePaths.DOO_IMAGE_FILE = shareImgPath;
                getShareManager().setParams(feedItem, detailChannelId, image);
                getShareManager().showShareList(BaseImagePreViewActivity.this, 123, 0);
                getShareManager().setIsFromCommentShare(true);
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        });

    }

    /**
     * 图片分享操作
     *
     * @param url     图片URl
     * @param shareOp 分享操作，0: 分享到微信, 1: 保存至本地
     */
    private void handleImageAction(String url, int shareOp)
    {
        // Only shareOp 0 and 1 do anything; other values fall through every switch. The Fresco
        // cache file is checked first, and when its content is a GIF that file is used directly.
        String fresoPath = ImageFiles.getFrescoPath(url);
        if (ImageFormatChecker.getImageFormat(fresoPath) == ImageFormat.GIF)
        {
            switch (shareOp)
            {
                case 0:
                    prepareShareImage(fresoPath, true);
                    break;
                case 1:
                    String gifPath = ImageFiles.getGifPath(url);
                    saveImageTo(fresoPath, gifPath);
                    break;
            }
        }
        else
        {
            // Otherwise the GIF original may sit in the disk cache tagged gif_original_cache_tag;
            // if that file exists, it is shared or copied without any network use.
            String cachedPath = ImageFiles.resolveDiskPath(url, "gif_original_cache_tag");
            if (isLocalFileExists(cachedPath))
            {
                switch (shareOp)
                {
                    case 0:
                        prepareShareImage(cachedPath, true);
                        break;
                    case 1:
                        String gifPath = ImageFiles.getGifPath(url);
                        saveImageTo(cachedPath, gifPath);
                        break;
                }
                return;
            }
            else if (NetStatusReceiver.isNetworkAvailable())
            {
                // With no cached file but a network connection, the image is downloaded into that
                // tagged cache, and the action resumes when shareHandler receives code 10.
                loadImageForAction(url, shareOp);
            }
            else
            {
                // Without a network connection only the no-network toast is shown; the action is
                // not queued for later.
                Application.getInstance().postTask(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        TipsToast.getInstance().showFailure(
                                Application.getInstance().getResources().getString(R.string.string_http_data_nonet));
                    }
                });
            }
        }
    }

    /**
     * Decodes the file on a background task and builds a thumbnail of at most 10240 bytes. On
     * success it posts code 7 to shareHandler with the path, GIF flag and thumbnail bytes, and
     * shareHandler sends the WeChat request. Every failure posts code 8 instead.
     */
    private void prepareShareImage(final String path, final boolean isGif)
    {
        ThreadHelper.executeTask(new TimedRunnable("DetailPreViewActivity_prepareShareToWechatData")
        {
            @Override
            public void run()
            {
                // The stream is closed in finally whether decoding succeeds or fails; a decode
                // exception posts 8 and returns before any scaling.
                FileInputStream fis = null;
                Bitmap bitmap;
                try
                {
                    fis = new FileInputStream(path);
                    bitmap = BitmapFactory.decodeStream(fis);
                }
                catch (Exception e)
                {
                    shareHandler.sendEmptyMessage(8);
                    e.printStackTrace();
                    return;
                }
                finally
                {
                    if (fis != null)
                    {
                        try
                        {
                            fis.close();
                        }
                        catch (IOException e)
                        {
                            e.printStackTrace();
                        }
                    }
                }

                // scaledSize holds the bounds for retries; the first thumbnail is scaled with both
                // bounds at 500.
                int scaledSize = 500;
                if (bitmap == null)
                {
                    shareHandler.sendEmptyMessage(8);
                    return;
                }

                Bitmap thumbBitmap = BitmapUtils.scaleBitmap(bitmap, 500, 500);
                if (thumbBitmap == null)
                {
                    shareHandler.sendEmptyMessage(8);
                    return;
                }
                byte[] thumbByte = BitmapUtils.compressBytes(thumbBitmap, false);

                // Each pass lowers both bounds by 50 and rescales the full decoded bitmap, not the
                // previous thumbnail. Trace: 500 is too big, then 450, 400 and so on down to 50;
                // if 50 is still over 10240 bytes, the next step reaches 0 and posts 8, so at most
                // ten sizes are tried.
                while (thumbByte.length > 10240)
                {
                    scaledSize -= 50;
                    if (scaledSize <= 0)
                    {
                        shareHandler.sendEmptyMessage(8);
                        return;
                    }
                    // new size is not suit, we scale the orig bitmap,not the thumb
                    thumbByte = BitmapUtils.compressBytes(BitmapUtils.scaleBitmap(bitmap, scaledSize, scaledSize),
                            false);
                }

                // The thumbnail bytes travel in msg.obj and the path and flag in the Bundle, under
                // the isGif and path keys that case 7 reads.
                Message message = shareHandler.obtainMessage();
                message.what = 7;
                Bundle data = new Bundle();
                data.putBoolean("isGif", isGif);
                data.putString("path", path);
                message.setData(data);
                message.obj = thumbByte;
                shareHandler.sendMessage(message);

            }
        }, 1);
    }

    /**
     * Starts a high-priority download of url into the gif_original_cache_tag cache, with an
     * anonymous loader as callback. A finished load with a file path posts code 10 carrying the
     * URL under the path key plus the action; a cancel posts 9; a result whose file path is null
     * posts nothing.
     */
    private void loadImageForAction(final String url, final int action)
    {
        imageLoadTask = ImageLoader2.getInstance().loadDecoded(url, null, null, ImageRequest.ImageType.DEFAULT, JobPriority.HIGH, false, true, true, new ImageLoader()
        {
            @Override
            public void load(ImageResult result)
            {
                if (result.getFilePath() != null)
                {
                    Message message = shareHandler.obtainMessage();
                    Bundle data = new Bundle();
                    data.putString("path", url);
                    data.putInt("action", action);
                    message.setData(data);
                    message.what = 10;
                    shareHandler.sendMessage(message);
                }
            }

            @Override
            public void loadSized(ImageResult result, int progress, int total)
            {
            }

            @Override
            public void cancel(ImageResult result)
            {
                shareHandler.sendEmptyMessage(9);
            }

        }, null, false, null, "gif_original_cache_tag", false);
    }

    /**
     * A null or empty path counts as missing without touching the file system.
     */
    private boolean isLocalFileExists(String path)
    {
        return !StringUtils.isEmpty(path) ? new File(path).exists() : false;
    }

    /**
     * True only when the Fresco disk-cache file for url exists; an empty url is false. Static
     * image URLs are checked with it too.
     */
    private boolean isGifCached(String url)
    {
        return !StringUtils.isEmpty(url) ? isLocalFileExists(ImageFiles.getFrescoPath(url)) : false;
    }

    /**
     * Created on the main thread with the activity, and receives results of background share and
     * save steps by code. Codes 8 and 9 show a share failure, 10 re-checks a downloaded file and
     * then shares or saves it, and 7 builds and sends the WeChat request.
     */
    private Handler shareHandler = new Handler()
    {
        public void handleMessage(android.os.Message msg)
        {
            boolean sendSuc;
            switch (msg.what)
            {
                case 8:
                    BaseImagePreViewActivity.this.showMessage("分享失败");
                    break;
                case 9:
                    BaseImagePreViewActivity.this.showMessage("分享失败");
                    break;
                case 10:
                    // Code 10 carries the source URL, not a file path, under the path key; an
                    // empty one is treated as a failed download.
                    final String imageUrl = msg.getData().getString("path");
                    if (imageUrl == null || "".equals(imageUrl))
                    {
                        shareHandler.sendEmptyMessage(9);
                        break;
                    }
                    final int actionTag = msg.getData().getInt("action");
                    // The file check runs on a worker task, and from there prepareShareImage and
                    // saveImageTo each start their own task, so no disk work happens on this
                    // handler.
                    ThreadHelper.executeTask(new TimedRunnable("DetailPreViewActivity_checkFileExistence")
                    {
                        @Override
                        public void run()
                        {
                            String cachedPath = ImageFiles.resolveDiskPath(imageUrl, "gif_original_cache_tag");
                            // The downloaded file is looked up again by URL and tag rather than
                            // taken from the load result; if it is absent, code 9 reports the
                            // failure.
                            if (new File(cachedPath).exists())
                            {
                                switch (actionTag)
                                {
                                    case 0:
                                        prepareShareImage(cachedPath, true);
                                        break;
                                    case 1:
                                        String savePath = ImageFiles.getGifPath(imageUrl);
                                        saveImageTo(cachedPath, savePath);
                                        break;
                                }
                            }
                            else
                            {
                                shareHandler.sendEmptyMessage(9);
                            }
                        }
                    }, 1);

                    break;
                case 7:
                    // Once onDestroy has released the WeChat API, the message is dropped silently,
                    // and this return also skips super.handleMessage.
                    if (wxApi == null)
                    {
                        return;
                    }
                    try
                    {
                        boolean isGif = msg.getData().getBoolean("isGif");
                        WXMediaMessage message;
                        String path = msg.getData().getString("path");
                        // GIFs are sent as a WeChat emoji object and other images as an image
                        // object; both point at the local file path, with the small thumbnail
                        // attached as bytes.
                        if (isGif)
                        {
                            WXEmojiObject wechatImageObj = new WXEmojiObject();
                            wechatImageObj.emojiPath = path;
                            message = new WXMediaMessage(wechatImageObj);
                        }
                        else
                        {
                            WXImageObject wechatImageObj = new WXImageObject();
                            wechatImageObj.imagePath = path;
                            message = new WXMediaMessage(wechatImageObj);
                        }
                        message.thumbData = (byte[]) msg.obj;
                        SendMessageToWX.Req req = new SendMessageToWX.Req();
                        req.message = message;
                        // The timestamp suffix makes each request's transaction string distinct;
                        // WXSceneSession targets a chat session.
                        req.transaction = "share wecaht emotion" + System.currentTimeMillis();
                        req.scene = SendMessageToWX.Req.WXSceneSession;

                        if (wxApi == null)
                        {
                            return;
                        }

                        sendSuc = wxApi.sendReq(req);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                        sendSuc = false;
                    }
                    // A false return from sendReq and any exception above both lead to the same
                    // failure toast.
                    if (sendSuc == false)
                    {
                        BaseImagePreViewActivity.this.showMessage("分享失败");
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * 设置详情评论分享数值.
     */
    private void setShareParams()
    {
        // Sets the base share params from the detail item and channel; updateShareUrls later adds
        // the per-page image URLs.
        getShareManager().setParams("", null, item, detailChannelId);
    }

    /**
     * Runs at startup and on each page change: first the footer text for the page, then its share
     * URLs.
     */
    private void refreshPageInfo(int position)
    {
        updateDescription(position);
        updateShareUrls(position);
    }

    /**
     * Copies an already cached file to the target path on a background task, creating the target
     * first if needed. It reports through notifySaveSuccess or notifySaveFailed, which both post
     * to the UI. A missing source, any copy exception, or gifImages already nulled by onDestroy
     * reports failure.
     */
    private void saveImageTo(final String filePathSource, String filePathTarget)
    {
        final File saveFile = new File(filePathTarget);
        ThreadHelper
                .executeTask(
                        new TimedRunnable("DetailPreViewActivity_image_onlongclick_save_image")
                        {
                            @Override
                            public void run()
                            {
                                if (gifImages == null)
                                {
                                    notifySaveFailed();
                                    return;
                                }
                                File fileSource = new File(filePathSource);
                                if (fileSource.exists())
                                {
                                    try
                                    {
                                        if (!saveFile.exists())
                                        {
                                            FileUtils.createFile(saveFile.getPath());
                                        }
                                        FileUtils.copyFile(fileSource, saveFile);
                                        notifySaveSuccess(saveFile);
                                    }
                                    catch (Exception e)
                                    {
                                        notifySaveFailed();
                                    }
                                }
                                else
                                {
                                    notifySaveFailed();
                                }
                            }
                        }, 1);
    }

    /**
     * Asks for the download permission first; its callback calls this method again, and the rest
     * runs only when requestPermissions returns true and storage is ready. A page with a GIF entry
     * is saved as a GIF through handleImageAction, which may download first; other pages save the
     * bitmap the pager currently shows.
     */
    private void saveCurrentImage()
    {
        PermissionCallback callback = new PermissionCallback()
        {

            @Override
            public void onToast(int requestCode)
            {
                saveCurrentImage();
            }
        };
        if (PermissionHelper.requestPermissions(this, PermissionRegistry.downloadPic, callback))
        {
            if (DisplayUtils.isStorageReady())
            {
                String saveImgPath;
                String tempImgPath;
                boolean isGif = false;
                // Target path choice: a GIF entry gives getGifPath of the GIF URL; otherwise a
                // non-empty compressImages gives getJpgPath of the compressed URL; otherwise
                // getJpgPath of the view URL. In the GIF case handleImageAction works out the same
                // getGifPath target itself.
                if ((gifImages != null && gifImages.size() > currentIndex)
                        && !StringUtils.isEmpty(gifImages.get(currentIndex)))
                {
                    saveImgPath = ImageFiles.getGifPath(gifImages.get(currentIndex));
                    isGif = true;
                }
                else if (compressImages != null && compressImages.size() > 0)
                {
                    tempImgPath = compressImages.get(currentIndex);
                    saveImgPath = ImageFiles.getJpgPath(tempImgPath);
                }
                else
                {
                    saveImgPath = ImageFiles.getJpgPath(viewImages.get(currentIndex));
                }
                if (isGif)
                {
                    // 1: save to local storage
                    handleImageAction(gifImages.get(currentIndex), 1);
                }
                else
                {
                    // The save uses the decoded bitmap the pager is showing rather than a cached
                    // file, so nothing is saved while no bitmap or only the default big logo is
                    // displayed.
                    Bitmap bitmap = viewPager.getCurrentBitmap();
                    if (bitmap != null && !bitmap.equals(BitmapCache.getDefaultBigLogo()))
                    {
                        final Bitmap tempBitmap = bitmap;
                        final File saveFile = new File(saveImgPath);
                        ThreadHelper.executeTask(new TimedRunnable("image_onlongclick_save_image")
                        {
                            @Override
                            public void run()
                            {
                                boolean result = BitmapUtils.saveBitmap(tempBitmap, saveFile.getAbsolutePath(), 85);
                                if (result)
                                {
                                    notifySaveSuccess(saveFile);
                                }
                                else
                                {
                                    notifySaveFailed();
                                }
                            }
                        }, 1);
                    }
                }
                // The menu is hidden as soon as the save starts; the result toast comes later from
                // the worker task.
                hideLongClickMenu();
            }
        }
    }

    /**
     * 更新描述信息.
     *
     * @param p the param of p position
     */
    private void updateDescription(int p)
    {

        // Returns early when there is no page p, and a missing description shows as empty text.
        // Example: p = 2 with pageCount 5 shows position 3 of 5.
        if (viewImages == null || p >= viewImages.size())
        {
            return;
        }
        String desc = (descImages != null && p >= 0 && p < descImages.size()) ? descImages.get(p) : "";
        footer.setText(p + 1, pageCount, desc);

    }

    /**
     * 获得列表的某一项.
     *
     * @param lstUrl 数组
     * @param index  下标
     * @return 返回str数据,否则是空字符串
     */
    private String getItemAt(List<String> lstUrl, int index)
    {
        // Never throws for null or out-of-range lookups: index 3 on a three-element list, index
        // -1, or a null list all return an empty string.
        return lstUrl != null && lstUrl.size() > 0 && index >= 0 && index < lstUrl.size() ? lstUrl.get(index) : "";
    }

    /**
     * 更新分享的手机qq与微信的地址.
     *
     * @param index pos
     */
    private void updateShareUrls(int index)
    {
        // Builds two URL arrays for the share manager from the page's entries: a two-slot
        // arrayOfWeiXinQQUrls and a six-slot arrayOfWeiBoQzoneZUrls.
        String[] arrayOfWeiBoQzoneZUrls = new String[6];
        String[] arrayOfWeiXinQQUrls = new String[2];

        String viewUrlBU = getItemAt(viewImages, index);
        String compressUrl = getItemAt(compressImages, index);
        String origUrl = getItemAt(origImages, index);
        String gifUrl = getItemAt(gifImages, index);
        // strtag is "0" only when the page has a GIF URL, which selects the GIF layout of the
        // six-slot array below.
        String strtag = TextUtils.isEmpty(gifUrl) ? "" : "0";

        boolean isGif = false;
        // With a GIF, slot 0 holds the GIF and slot 1 the static view URL; without one, only slot
        // 0 is set and slot 1 stays null.
        if (!TextUtils.isEmpty(gifUrl))
        {
            arrayOfWeiXinQQUrls[0] = gifUrl;
            arrayOfWeiXinQQUrls[1] = viewUrlBU;
            isGif = true;
        }
        else
        {
            arrayOfWeiXinQQUrls[0] = viewUrlBU;
        }

        String detailIndexStr = "";
        String detailCountStr = "";

        if (!"".equals(detailIndexStr) && !"".equals(detailCountStr)
                && (Integer.parseInt(detailIndexStr) <= 40 || Integer.parseInt(detailCountStr) <= 40))
        {
            arrayOfWeiBoQzoneZUrls[0] = (item != null && item.getThumbnails_qqnews().length > 0) ? item
                    .getThumbnails_qqnews()[0] : "";
            arrayOfWeiBoQzoneZUrls[1] = null;
            arrayOfWeiBoQzoneZUrls[2] = null;
            arrayOfWeiBoQzoneZUrls[3] = null;
            arrayOfWeiBoQzoneZUrls[4] = item != null && item.getThumbnails().length > 0 ? item.getThumbnails()[0] : "";
            arrayOfWeiBoQzoneZUrls[5] = (item != null && item.getThumbnails_qqnews_photo().length > 0) ? item
                    .getThumbnails_qqnews_photo()[0] : "";
        }
        else if ("0".equals(strtag))
        {
            // GIF layout: original, compressed and view URLs first, then the first entries of the
            // item's getThumbnails_qqnews, getThumbnails and getThumbnails_qqnews_photo, each
            // empty when item is null or its array is empty.
            arrayOfWeiBoQzoneZUrls[0] = origUrl;
            arrayOfWeiBoQzoneZUrls[1] = compressUrl;
            arrayOfWeiBoQzoneZUrls[2] = viewUrlBU;
            arrayOfWeiBoQzoneZUrls[3] = (item != null && item.getThumbnails_qqnews().length > 0) ? item
                    .getThumbnails_qqnews()[0] : "";
            arrayOfWeiBoQzoneZUrls[4] = item != null && item.getThumbnails().length > 0 ? item.getThumbnails()[0]
                    : "";
            arrayOfWeiBoQzoneZUrls[5] = (item != null && item.getThumbnails_qqnews_photo().length > 0) ? item
                    .getThumbnails_qqnews_photo()[0] : "";
        }
        else
        {
            // Static layout: compressed and view URLs, then the item's getThumbnails_qqnews entry,
            // slot 3 left null, then the other two thumbnails.
            arrayOfWeiBoQzoneZUrls[0] = compressUrl;
            arrayOfWeiBoQzoneZUrls[1] = viewUrlBU;
            arrayOfWeiBoQzoneZUrls[2] = (item != null && item.getThumbnails_qqnews().length > 0) ? item
                    .getThumbnails_qqnews()[0] : "";
            arrayOfWeiBoQzoneZUrls[3] = null;
            arrayOfWeiBoQzoneZUrls[4] = item != null && item.getThumbnails().length > 0 ? item.getThumbnails()[0]
                    : "";
            arrayOfWeiBoQzoneZUrls[5] = (item != null && item.getThumbnails_qqnews_photo().length > 0) ? item
                    .getThumbnails_qqnews_photo()[0] : "";
        }

        // isGifForDoodleShare is reset on each page change to match this page, replacing any value
        // the footer share button set for an earlier page.
        getShareManager().mShareData.isGifForDoodleShare = isGif;
        getShareManager().setImageWeiXinQQUrls(arrayOfWeiXinQQUrls);
        getShareManager().setImageWeiBoQZoneUrls(arrayOfWeiBoQzoneZUrls);
    }

    /**
     * 保存成功之后通知系统扫描更新多媒体库等.
     *
     * @param file 缓存文件
     */
    protected void notifySaveSuccess(final File file)
    {
        // Broadcasts a media-scanner request for the saved file so the system indexes it, then
        // shows the success toast. Both are posted through postTask because every caller here runs
        // on a worker task.
        Application.getInstance().postTask(new Runnable()
        {
            @Override
            public void run()
            {
                Intent localIntent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
                localIntent.setData(Uri.fromFile(file));
                sendBroadcast(localIntent);

                // 提示保存成功
                TipsToast.getInstance().showSuccess("保存成功");
            }
        });
    }

    /**
     * Posted to the UI the same way as notifySaveSuccess, since it is also called from worker
     * tasks.
     */
    protected void notifySaveFailed()
    {
        // 提示保存失败
        Application.getInstance().postTask(new Runnable()
        {
            @Override
            public void run()
            {
                TipsToast.getInstance().showError("保存失败");
            }
        });
    }

    /**
     * 显示提示消息， 比如分享失败等.
     *
     * @param msg the msg while toast
     */
    protected void showMessage(final String msg)
    {
        // Only the toast is posted; hideLongClickMenu runs on the caller's thread, which is the
        // main thread for the handler and click callers here.
        Application.getInstance().postTask(new Runnable()
        {
            @Override
            public void run()
            {
                TipsToast.getInstance().showError(msg);
            }
        });
        hideLongClickMenu();
    }

    @Override
    public void exitPreview()
    {
        // The caller gets RESULT_OK with the final index under watich_image_index_back only when
        // the user ended on a different page than the start; otherwise no result is set here.
        if (initialIndex != currentIndex)
        {
            Intent refreshNews = new Intent();
            refreshNews.putExtra("watich_image_index_back", currentIndex);
            setResult(Activity.RESULT_OK, refreshNews);
        }

        if (isSwipeBackEnabled)
        {
        }

        super.exitPreview();
    }

    /**
     * Back closes the long-click menu if it is showing and otherwise leaves the preview, and the
     * key is consumed either way; other keys go to the base class.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        boolean ret = true;
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            if (longClickLayout.getVisibility() == View.VISIBLE)
            {
                hideLongClickMenu();
            }
            else
            {
                exitPreview();
            }
        }
        else
        {
            ret = super.onKeyUp(keyCode, event);
        }
        return ret;
    }

    /**
     * 刷新分页的传递及设置.
     */
    private void refreshPages()
    {
        // pageCount follows viewImages alone; the other lists only add optional fields to each
        // bundle.
        pageCount = viewImages == null ? 0 : viewImages.size();
        imageBundles = new ArrayList<Bundle>(pageCount);
        String desc = (descImages != null && currentIndex >= 0 && currentIndex < descImages.size()) ? descImages
                .get(currentIndex) : "";
        // With exactly one page the footer shows only the description; zero or several pages take
        // the else branch, e.g. 2 of 4 when currentIndex is 1.
        if (pageCount > 0 && pageCount <= 1)// 只有一张图的时候只显示描述，不显示图片位置
        {
            footer.setText(desc);
        }
        else
        {
            footer.setText(currentIndex + 1, pageCount, desc);
        }

        Bundle b;
        for (int i = 0; i < pageCount; i++)
        {
            b = new Bundle();
            b.putString("image", viewImages.get(i));
            // A companion URL goes into every bundle only when its list has at least pageCount
            // entries; a shorter list is left out for all pages, not just the missing ones.
            if (compressImages != null && pageCount <= compressImages.size())
            {
                b.putString("compressUrl", compressImages.get(i));
            }
            if (origImages != null && pageCount <= origImages.size())
            {
                b.putString("origUrl", origImages.get(i));
            }
            if (gifImages != null && pageCount <= gifImages.size())
            {
                b.putString("gifUrl", gifImages.get(i));
            }
            imageBundles.add(b);
        }

        imagePagerAdapter.setGroupTag("tag_img_preview");
        imagePagerAdapter.setItems(imageBundles);
        if (viewPager != null)
        {
            // setpagerCount gets the last page index, e.g. 3 for four pages and -1 for none, and
            // the pager then moves to currentIndex.
            viewPager.setpagerCount(imageBundles.size() - 1);
            viewPager.setCurrentItem(currentIndex);
        }
    }

    /**
     * Does nothing unless the menu is visible. Otherwise it hides the menu and turns off adapter
     * scrolling. When animations are on and the current page is a TouchImagePreviewView, it
     * schedules that view's entry animation, except right after a switch to landscape. In that
     * block it also sets needRestoreAnimation and clears isLandscapeMode, so only the first hide
     * after rotating skips the animation.
     */
    private void hideLongClickMenu()
    {
        if (longClickLayout == null || longClickLayout.getVisibility() != View.VISIBLE)
        {
            return;
        }

        // INVISIBLE keeps the layout's space, unlike GONE; both onKeyUp and this method check for
        // VISIBLE.
        longClickLayout.setVisibility(View.INVISIBLE);
        if (imagePagerAdapter != null)
        {
            imagePagerAdapter.setScrolling(false);
        }

        if (AppUtils.isAnimationEnabled() && viewPager != null
                && viewPager.getCurrentView() instanceof TouchImagePreviewView && !isLongClickHandled)
        {
            if (!isLandscapeMode)
            {
                ((TouchImagePreviewView) viewPager.getCurrentView()).scheduleEntryAnimation();
            }
            needRestoreAnimation = true;
            isLandscapeMode = false;
        }
        isLongClickHandled = false;
    }

    /**
     * 屏幕方向切换时的处理.
     *
     * @param newConfig the new config of ConfigurationChanged
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        // Landscape turns swiping on and sets isLandscapeMode before hideLongClickMenu, so hiding
        // an open menu while rotating skips the entry animation; the needRestoreAnimation set by
        // that hide is cleared just below. Portrait passes false, and onSwipeEnabledChange keeps
        // it false only when the resources no longer report landscape.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
        {
            onSwipeEnabledChange(true);
            needRestoreAnimation = false;
            isLandscapeMode = true;
            hideLongClickMenu();
            applyFullscreen(true);
        }
        else
        {
            onSwipeEnabledChange(false);
            applyFullscreen(false);
        }

        if (needRestoreAnimation)
        {
            needRestoreAnimation = false;
        }
        // The cached fade-in is dropped so that updatePreviewAnimation loads it again under the
        // new configuration.
        fadeInAnimation = null;
        footer.setOrientation(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE);
    }

    private void applyFullscreen(boolean isLandscapeMode)
    {
    }

    // ------------------------------------handler的消息处理----------------------------------

    private Handler uiHandler = new Handler()
    {
        // Code 5 makes the long-click menu visible only in portrait, reading the current page's
        // bundle by currentIndex; code 6 rebuilds all page bundles through refreshPages.
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case 5:
                    android.content.res.Configuration config = BaseImagePreViewActivity.this
                            .getApplicationContext().getResources().getConfiguration();
                    if (config.orientation != Configuration.ORIENTATION_LANDSCAPE)
                    {
                        Bundle b = imageBundles.get(currentIndex);
                        String origUrl = b.getString("origUrl");
                        String compressUrl = b.getString("compressUrl");
                        if (origUrl != null && compressUrl != null)
                        {
                            if (!compressUrl.equals(origUrl) && NetStatusReceiver.isWifi())
                            {
                            }
                        }

                        longClickLayout.setVisibility(View.VISIBLE);
                    }
                    break;
                case 6:
                    refreshPages();
                    break;
            }
        }
    };

    /**
     * The activity's own loader callbacks do nothing; downloads for sharing and saving report
     * through the anonymous loader in loadImageForAction.
     */
    @Override
    public void load(ImageResult result)
    {
    }

    @Override
    public void cancel(ImageResult result)
    {
    }

    @Override
    public void loadSized(ImageResult result, int progress, int total)
    {
    }

    /**
     * Null until the adapter reports its first selected page.
     */
    protected TouchImagePreviewView getCurrentPreviewView()
    {
        return currentPreviewView;
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    @Override
    protected void onPause()
    {
        resetPreviewState();
        super.onPause();
    }

    /**
     * Landscape forces swiping on whatever the argument; in portrait the argument passes through
     * unchanged, and null Resources counts as not landscape.
     */
    @Override
    public void onSwipeEnabledChange(boolean enable)
    {
        Resources resources = getResources();
        enable = (resources != null && resources.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
                || enable;
        super.onSwipeEnabledChange(enable);
    }
}
