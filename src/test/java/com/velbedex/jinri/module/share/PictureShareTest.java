/*
 * Drives sharing from the image preview screen in three ways. The preview is opened on one picture
 * served by StubServer, with a feed item and a media entry for it. The footer share opens a sheet,
 * and its WeChat friends entry must start WXEntryActivity with the image share extras. Running
 * that activity must finish it and lead to a success toast. The screen's private WeChat API field
 * is then wrapped in a reflection proxy that records each sendReq before forwarding it. This lets
 * the long-press share be checked for its file path and thumbnail size. Last, the QQ friends entry
 * must give exactly one success toast and finish the next activity.
 */
package com.velbedex.jinri.module.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.velbedex.jinri.R;
import com.velbedex.jinri.module.detail.Screens;
import com.velbedex.jinri.module.exportedui.BaseImagePreViewActivity;
import com.velbedex.jinri.module.exportedui.ImagePreviewActivity;
import com.velbedex.jinri.module.exportedui.view.ViewPagerEnhanced;
import com.velbedex.jinri.module.feed.model.RawFeedItem;
import com.velbedex.jinri.module.feed.model.RawRichMedia;
import com.velbedex.jinri.module.pojo.Item;
import com.velbedex.jinri.module.share.model.ShareData;
import com.velbedex.jinri.utils.io.StoragePaths;
import com.velbedex.jinri.wxapi.WXEntryActivity;
import com.velbedex.stubs.server.StubServer;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** A picture's footer share builds the image share (2048) through the share sheet and WXEntryActivity;
 * its long-press "share to WeChat" sends the same picture file to WeChat; WeChat's answers show 分享成功; the sheet's QQ share shows it once and QQ's screen closes. */
@RunWith(RobolectricTestRunner.class)
public class PictureShareTest {
    @After public void down() { StubServer.stop(); }

    @Test
    public void pictureFooterAndLongPressShareBuildWeChatImageShare() throws Exception {
        Screens.server();
        // Both package names are registered before the preview is built, since the sheet's entries
        // are asserted below.
        ShareSheetTest.install("com.tencent.mm", true);
        ShareSheetTest.install("com.tencent.mobileqq", true);
        // The URL is the media base plus the file name, the same pair set as the media entry's
        // domain and file.
        String url = StubServer.mediaBase() + "p1.png";
        ArrayList<String> urls = new ArrayList<>(Arrays.asList(url));
        ArrayList<RawRichMedia> media = new ArrayList<>();
        media.add(new RawRichMedia());
        media.get(0).file = "p1.png";
        media.get(0).domain = StubServer.mediaBase();
        media.get(0).width = "480";
        media.get(0).height = "320";
        RawFeedItem feed = new RawFeedItem();
        feed.feedId = "f1101";
        // The same one-item list is passed as the view, original and compressed image lists, with
        // an empty gif list; index 0 and start_image_url both point at it.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImagePreviewActivity.class)
                .putStringArrayListExtra("com.velbedex.jinri.view_image", urls).putStringArrayListExtra("com.velbedex.jinri.view_orig_image", urls)
                .putStringArrayListExtra("com.velbedex.jinri.view_compress_image", urls).putStringArrayListExtra("com.velbedex.jinri.view_gif_image", new ArrayList<String>())
                .putExtra("simple_item_key", (android.os.Parcelable) feed).putExtra("com.velbedex.jinri.detail", (android.os.Parcelable) new Item())
                .putExtra("com.velbedex_detail_chlid", "tl_hot").putExtra("start_image_url", url).putExtra("index", 0)
                .putExtra("com.velbedex.jinri.newsdetail", "").putExtra("com.velbedex_list_item", "0").putParcelableArrayListExtra("feed_media_list", media);
        // setup() runs create, start and resume, so the share button can be clicked at once.
        Activity gallery = Robolectric.buildActivity(ImagePreviewActivity.class, intent).setup().get();
        Dialog sheet = sheet(gallery);
        // The order and count of entries are checked exactly, including the cancel entry.
        assertEquals(Arrays.asList("微信好友", "朋友圈", "QQ好友", "新浪微博", "取消"), Screens.texts(sheet.getWindow().getDecorView()));
        ShareSheetTest.pick(sheet, "微信好友");
        Intent wx = shadowOf(gallery).getNextStartedActivity();
        assertEquals(WXEntryActivity.class.getName(), wx.getComponent().getClassName());
        // The int extra must be 2048 here, and the share data must carry the picture URL.
        assertEquals(2048, wx.getIntExtra("velbedex_do_something_with_weixin", 0));
        assertEquals(url, ((ShareData) wx.getSerializableExtra("share_data")).doodleImagUrl);
        // Creating WXEntryActivity with the started intent runs its handling, and it must finish
        // itself during create.
        assertTrue(Robolectric.buildActivity(WXEntryActivity.class, wx).create().get().isFinishing());
        Screens.next();
        Screens.until("footer share's success toast", () -> "分享成功".equals(ShareSheetTest.toast()));

        ViewPagerEnhanced pager = gallery.findViewById(R.id.image_detail_viewpager);
        // The long press acts on the loaded page, so the bitmap must be decoded before the touch.
        Screens.until("picture", () -> pager.getCurrentBitmap() != null);
        // Requests still reach the WeChat stand-in; the test keeps a copy of each.
        List<SendMessageToWX.Req> sent = new ArrayList<>();
        Field f = BaseImagePreViewActivity.class.getDeclaredField("wxApi");
        f.setAccessible(true);
        // The original API object is read first, so the proxy can forward to it.
        IWXAPI api = (IWXAPI) f.get(gallery);
        // Only sendReq calls are recorded, and every call is forwarded to the original API with
        // the same arguments and return value.
        f.set(gallery, Proxy.newProxyInstance(IWXAPI.class.getClassLoader(), new Class<?>[]{IWXAPI.class}, (p, m, a) -> {
            if (m.getName().equals("sendReq")) sent.add((SendMessageToWX.Req) a[0]);
            return m.invoke(api, a);
        }));
        View page = (View) pager.getCurrentView();
        long t = SystemClock.uptimeMillis();
        // Only ACTION_DOWN is sent, never an UP, so the press stays held until the long-press menu
        // appears.
        page.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, page.getWidth() / 2f, page.getHeight() / 2f, 0));
        Screens.until("long-press menu", () -> gallery.findViewById(R.id.mLinearLayoutForLongClick).getVisibility() == View.VISIBLE);
        Screens.tap(gallery, "分享到微信");
        Screens.until("sent to WeChat", () -> sent.size() == 1);
        // The image object must point at the file path in StoragePaths.DOO_IMAGE_FILE rather than
        // at the URL.
        assertEquals(StoragePaths.DOO_IMAGE_FILE, ((WXImageObject) sent.get(0).message.mediaObject).imagePath);
        // thumbData must be set; a null array throws here instead of failing the assertion.
        assertTrue(sent.get(0).message.thumbData.length <= 10240);
        // Toasts from the footer share are cleared so the wait below sees only the long-press
        // share's toast.
        ShadowToast.reset();
        Screens.next();
        Screens.until("long-press share's success toast", () -> "分享成功".equals(ShareSheetTest.toast()));

        ShareSheetTest.pick(sheet(gallery), "QQ好友");
        // Reset after picking, so only toasts from here on count toward the single-toast check.
        ShadowToast.reset();
        Activity qq = Screens.next();
        Screens.until("QQ share's success toast", () -> "分享成功".equals(ShareSheetTest.toast()));
        assertEquals("one toast", 1, ShadowToast.shownToastCount());
        assertTrue("QQ's screen closes", qq.isFinishing());
    }

    /**
     * Resets the dialog record, then clicks the share button on each poll until a dialog appears,
     * so an early click is retried. Returns that dialog passed through ShareSheetTest.layout.
     */
    private static Dialog sheet(Activity gallery) {
        ShadowDialog.reset();
        Screens.until("sheet", () -> {
            gallery.findViewById(R.id.pic_share).performClick();
            return ShadowDialog.getLatestDialog() != null;
        });
        return ShareSheetTest.layout(ShadowDialog.getLatestDialog());
    }
}
