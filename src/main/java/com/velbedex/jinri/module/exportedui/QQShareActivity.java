/*
 * Shares a news item or a local image to QQ or TIM through the Tencent SDK, then closes itself.
 * onCreate reads an optional doodle image path and a serialized ShareData from the intent.
 * startShare then checks which client is installed and new enough, creates the Tencent instance,
 * and calls shareNews, which fills a Bundle in fillShareBundle and hands it to doShareToQQ. The
 * SDK result comes back through onActivityResult to a QQShareListener, which shows a toast and
 * posts a share event. The activity finishes after a result, when the bundle can't be filled, or
 * when no usable QQ is found.
 */
package com.velbedex.jinri.module.exportedui;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Menu;
import android.view.View;

import com.velbedex.jinri.R;
import com.velbedex.jinri.log.UploadLogger;
import com.velbedex.jinri.module.pojo.Item;
import com.velbedex.jinri.module.pojo.QQAccountsInfo;
import com.velbedex.jinri.module.share.helper.ShareHelper;
import com.velbedex.jinri.module.share.model.ShareData;
import com.velbedex.jinri.system.Application;
import com.velbedex.jinri.utils.StringUtils;
import com.velbedex.jinri.utils.io.StoragePaths;
import com.velbedex.jinri.utils.tips.TipsToast;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.lang.ref.WeakReference;
import java.util.Locale;

public class QQShareActivity extends BaseActivity implements View.OnClickListener {

    private QQAccountsInfo accountsInfo = null;
    private Context context = null;

    /**
     * Created only in startShare when a usable client is found and stays null otherwise, which is
     * why onDestroy checks it before releasing.
     */
    private Tencent tencent;

    private Item item;
    private String imageUrl, title, summary;
    private String[] imageUrls;
    private int  requestType = 1;



    /**
     * A non-empty path here takes precedence over shareData in fillShareBundle.
     */
    private String doodleImagePath = null;

    private ShareData shareData;

    // QQ分享区分的版本号
    private static final String QQ_VERSION_TAG = "41";

    private static final String TIM_VERSION_TAG = "0";

    /**
     * Returns one of the three PACKAGE_* codes for the QQ client; each branch returns the value
     * getPackageStatus gave, so the result equals that call.
     */
    public static int getMobileQQStatus() {
        int status = getPackageStatus("com.tencent.mobileqq", QQ_VERSION_TAG);
        if (status == PACKAGE_DISABLED) {
            return PACKAGE_DISABLED;
        }

        if (status == PACKAGE_VERSION_LOWER) {
            return PACKAGE_VERSION_LOWER;
        }

        return PACKAGE_ENABLED;

    }

    /**
     * Same mapping as getMobileQQStatus, applied to the TIM package and its own version tag.
     */
    public static int getTimStatus() {
            int status = getPackageStatus("com.tencent.tim", TIM_VERSION_TAG);
            if (status == PACKAGE_DISABLED) {
                return PACKAGE_DISABLED;
            }

            if (status == PACKAGE_VERSION_LOWER) {
                return PACKAGE_VERSION_LOWER;
            }
            return PACKAGE_ENABLED;
        }

    @Override
    protected void onCreate(android.os.Bundle savedInstanceState) {
        setSlidingDisabled(true);
        super.onCreate(savedInstanceState);
        // The application context, not this activity, is what later goes to
        // Tencent.createInstance.
        context = Application.getInstance();
        Intent intent = getIntent();

        if (intent != null) {

            if (intent.hasExtra("mobile_qq_doodle_image")) {
                doodleImagePath = intent.getStringExtra("mobile_qq_doodle_image");
            }

            if (intent.hasExtra("share_data")) {
                shareData = (ShareData) intent.getSerializableExtra("share_data");
            }
        }
        // No layout is set; the activity goes straight into the share flow.
        startShare();
    }

    @Override
    protected void applyEnterTransition() {
        overridePendingTransition(R.anim.push_down_in, R.anim.none);

    }

    @Override
    protected void applyExitTransition() {
        overridePendingTransition(R.anim.none, R.anim.push_down_out);
    }

    /**
     * TIM is tried first: if it is installed and not below its tag, it is used even when QQ is
     * also present. A TIM that is missing or too old falls through to the QQ checks. A missing QQ
     * and a too-old QQ each show a toast and finish, and only an enabled QQ reaches shareNews.
     */
    private void startShare() {
        int qqStatus = getPackageStatus("com.tencent.mobileqq", QQ_VERSION_TAG);
        int timStatus = getPackageStatus("com.tencent.tim", TIM_VERSION_TAG);
        //Users with both QQ and TiM, we give priority to use TIM
        if (PACKAGE_ENABLED == timStatus) {
            tencent = Tencent.createInstance("YOUR_QQ_APP_ID", context);
            shareNews();
        } else if (qqStatus == PACKAGE_DISABLED) {
            TipsToast.getInstance().showHappy("对不起，您尚未安装手机QQ");
            finish();
        } else if (qqStatus == PACKAGE_VERSION_LOWER) {
            TipsToast.getInstance().showHappy("您当前版本手机QQ暂不支持分享\n请您升级您的手机QQ");
            finish();
        } else {
            tencent = Tencent.createInstance("YOUR_QQ_APP_ID", context);
            shareNews();
        }
    }


    /**
     * Any failure to fill the bundle ends the activity without calling the SDK.
     */
    public void shareNews() {

        final Bundle bundle = new Bundle();
        // 如果fillShareBundle填充内容失败,返回
        if (!fillShareBundle(bundle)) {
            finish();
            return;
        }

        // 执行分享
        doShareToQQ(bundle);

    }

    /**
     * Returns true for a doodle image, a rose-list cell image, or a shareData whose newsItem is
     * non-null; with no doodle path and no shareData it returns false. The two image-only cases
     * put a local file path with req_type 5, while the news case puts title, summary, target URL
     * and an optional remote image.
     */
    public boolean fillShareBundle(Bundle bundle) {
        boolean result = false;

        //涂图
        if (doodleImagePath != null && doodleImagePath.trim().length() > 0) {
            imageUrl = doodleImagePath;
            bundle.putString("imageLocalUrl", imageUrl);
            bundle.putString("appName", "今日最佳");
            bundle.putInt("req_type", 5);
            // One second after the bundle is filled, a local broadcast with action
            // finish_doodle_action is sent, whether or not the share later succeeds.
            Application.getInstance().postDelayed(new Runnable() {
                @Override
                public void run() {
                    LocalBroadcastManager.getInstance(Application.getInstance()).sendBroadcast(new Intent("finish_doodle_action"));
                }
            }, 1000L);
            result = true;
        }
        else if (shareData != null) {
            item = shareData.newsItem;
            // checkImages
            imageUrl = "";
            // Only the bitmap's presence is checked; the bundle points at the fixed file
            // StoragePaths.ROSE_CELL_IMAGE_FILE, not at the bitmap itself.
            if (shareData.roseListCellBitmap != null) {
                imageUrl = StoragePaths.ROSE_CELL_IMAGE_FILE;
                bundle.putString("imageLocalUrl", imageUrl);
                bundle.putString("appName", "今日最佳");
                bundle.putInt("req_type", 5);
                result = true;
            } else {
                // The image is the first non-blank entry of imageWeiXinQQUrls, or else the first
                // non-blank entry of imageWeiBoQZoneUrls; for example {null, " ", "a.jpg"} gives
                // "a.jpg". The item's own share image may still replace it below.
                imageUrls = shareData.imageWeiXinQQUrls;
                if (imageUrls != null && imageUrls.length > 0) {
                    for (int i = 0; i < imageUrls.length; i++) {
                        if (imageUrls[i] != null && imageUrls[i].trim().length() > 0) {
                            imageUrl = imageUrls[i];
                            break;
                        }
                    }
                }

                if (StringUtils.isEmpty((CharSequence) imageUrl)) {
                    String[] imageWeiBoQZoneUrls = shareData.imageWeiBoQZoneUrls;
                    if (imageWeiBoQZoneUrls != null && imageWeiBoQZoneUrls.length > 0) {
                        for (int i = 0; i < imageWeiBoQZoneUrls.length; i++) {
                            if (imageWeiBoQZoneUrls[i] != null && imageWeiBoQZoneUrls[i].trim().length() > 0) {
                                imageUrl = imageWeiBoQZoneUrls[i];
                                break;
                            }
                        }
                    }
                }

                // checkItem
                if (item == null) {
                    // This check comes after the image search, so a null item returns false and
                    // shareNews finishes the activity.
                    UploadLogger.logError("MobileQQShareError", "ShareNewsItem is null!");
                    return false;
                }

                // 设置分享的参数
                // 1) 标题 2）内容 3）链接 4）图片
                title = item.getTitle();
                summary = item.getBstract();

                // An empty share title falls back to the trimmed article title; a non-empty share
                // title is used untrimmed.
                String qqTitle = "".equals(item.getShareTitle()) ? title.trim() : item.getShareTitle();

                String targetUrl = item.getShareUrl().toLowerCase(Locale.US).startsWith("http") ? item.getShareUrl()
                        : item.getUrl();
                imageUrl = item.getShareImg().toLowerCase(Locale.US).startsWith("http")
                        ? item.getShareImg() : imageUrl;

                summary = "".equals(item.getShareContent()) ? summary : item.getShareContent();

                // fillBundle
                bundle.putString("site", "");
                bundle.putString("appName", "今日最佳");
                bundle.putString("targetUrl", targetUrl);
                bundle.putString("title", qqTitle);
                if (summary != null && summary.trim().length() > 0) {
                    bundle.putString("summary", summary.trim());
                }else {
                    bundle.putString("summary", "");
                }
                // When no image was found, the key is left out entirely rather than sent empty.
                if (imageUrl != null && imageUrl.length() > 0) {
                    bundle.putString("imageUrl", imageUrl);
                }
                result = true;
            }
        }
        return result;
    }


    // 执行分享
    private void doShareToQQ(final Bundle bundle) {
        // Exceptions from the SDK call are logged under MobileQQShareError and are not rethrown.
        if (bundle != null) {
            try {
                tencent.shareToQQ(this, bundle, new QQShareListener(this));

            } catch (Exception e) {
                UploadLogger.logError("MobileQQShareError", e.toString());
            }
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 将QQ返回的结果交给SDK分发到分享回调
        if (data != null) {
            // A null result Intent skips the listener, so no toast or event is posted, but the
            // activity finishes either way.
            Tencent.onActivityResultData(requestCode, resultCode, data, new QQShareListener(this));
        }
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }


    @Override
    public void onClick(View v) {
    }


    /**
     * Status codes returned by getPackageStatus; a package that isn't installed stays
     * PACKAGE_DISABLED because NameNotFoundException is caught.
     */
    private static final int PACKAGE_DISABLED = 1;
    private static final int PACKAGE_ENABLED = 2;
    private static final int PACKAGE_VERSION_LOWER = 3;

    /**
     * Starts at DISABLED, becomes ENABLED once the package info is found, and is lowered to
     * VERSION_LOWER when its version name compares below targetVersion.
     */
    private static int getPackageStatus(String packageName, String targetVersion) {

        int status = PACKAGE_DISABLED;

        PackageManager packageManager = Application.getInstance().getPackageManager();
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
            if (packageInfo != null) {
                status = PACKAGE_ENABLED;
                String version = packageInfo.versionName;

                if (isVersionLower(version, targetVersion)) {
                    status = PACKAGE_VERSION_LOWER;
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return status;
    }

    /**
     * Strips every non-digit from both strings, right-pads the shorter one with zeros to equal
     * length, and compares them as longs. Current "3.5" becomes "35" and target "41" stays "41":
     * the lengths match and 41 > 35, so the result is true. Current "8.1.5" becomes "815" and "41"
     * is padded to "410": 815 < 410 is false, so the version is not lower.
     */
    private static boolean isVersionLower(String currentVersion, String targetVersion) {
        String newStr = currentVersion.replaceAll("[^0-9]", "");
        String newStr1 = targetVersion.replaceAll("[^0-9]", "");
        String currentClientVersion = newStr.replace(".", "");
        String neededClientVersion = newStr1.replace(".", "");

        int l = currentClientVersion.length() - neededClientVersion.length();
        int times = 0;
        if (l > 0) {
            times = currentClientVersion.length() - neededClientVersion.length();
            if (times != 0) {
                for (int i = 0; i < times; i++) {
                    neededClientVersion = neededClientVersion + "0";
                }
                if (Long.valueOf(currentClientVersion) < Long.valueOf(neededClientVersion)) {
                    return true;
                }
            }
        } else if (l == 0) {
            if (Long.valueOf(neededClientVersion) > Long.valueOf(currentClientVersion)) {
                return true;
            }
        } else {
            times = neededClientVersion.length() - currentClientVersion.length();
            if (times != 0) {
                for (int i = 0; i < times; i++) {
                    currentClientVersion = currentClientVersion + "0";
                }
                if (Long.valueOf(neededClientVersion) > Long.valueOf(currentClientVersion)) {
                    return true;
                }
            }
        }

        return false;
    }

    @Override
    protected void onDestroy() {
        // Releases the SDK instance and clears the field, so release happens at most once.
        if(tencent!=null){
            tencent.releaseResource();
            tencent = null;
        }
        super.onDestroy();
    }

    /**
     * Holds the activity weakly so a pending SDK callback does not keep a closed activity alive;
     * only onError uses the reference, to finish the activity.
     */
    private static class QQShareListener implements IUiListener {

        private WeakReference<QQShareActivity> activityRef;

        QQShareListener(QQShareActivity activity) {
            this.activityRef = new WeakReference<QQShareActivity>(activity);
        }

        @Override
        public void onCancel() {
            ShareHelper.showCancelToast();
            // The second argument tells outcomes apart: 1 on complete, 2 on error, 3 on cancel,
            // each with first argument 2.
            ShareHelper.postShareEvent(2, 3);
        }

        @Override
        public void onComplete(Object response) {
            ShareHelper.showSuccessToast();
            ShareHelper.postShareEvent(2, 1);
        }

        @Override
        public void onError(UiError uiError) {
            ShareHelper.showErrorToast();
            if (activityRef != null) {
                QQShareActivity activity = activityRef.get();
                if (activity != null) {
                    activity.finish();
                }
            }
            ShareHelper.postShareEvent(2, 2);
        }

    }
}
