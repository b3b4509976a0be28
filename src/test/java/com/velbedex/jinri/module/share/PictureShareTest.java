package com.velbedex.jinri.module.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import com.velbedex.jinri.R;
import com.velbedex.jinri.module.detail.Screens;
import com.velbedex.jinri.module.exportedui.ImagePreviewActivity;
import com.velbedex.jinri.module.feed.model.RawFeedItem;
import com.velbedex.jinri.module.feed.model.RawRichMedia;
import com.velbedex.jinri.module.pojo.Item;
import com.velbedex.jinri.module.share.model.ShareData;
import com.velbedex.jinri.wxapi.WXEntryActivity;
import com.velbedex.stubs.server.StubServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;

import static org.robolectric.Shadows.shadowOf;

/** Job 18: a picture's footer share builds the image share (2048) through the share sheet and WXEntryActivity. */
@RunWith(RobolectricTestRunner.class)
public class PictureShareTest {
    @After public void down() { StubServer.stop(); }

    @Test
    public void pictureFooterShareBuildsWeChatImageShare() throws Exception {
        Screens.server();
        ShareSheetTest.install("com.tencent.mm", true);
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
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImagePreviewActivity.class)
                .putStringArrayListExtra("com.velbedex.jinri.view_image", urls).putStringArrayListExtra("com.velbedex.jinri.view_orig_image", urls)
                .putStringArrayListExtra("com.velbedex.jinri.view_compress_image", urls).putStringArrayListExtra("com.velbedex.jinri.view_gif_image", new ArrayList<String>())
                .putExtra("simple_item_key", (android.os.Parcelable) feed).putExtra("com.velbedex.jinri.detail", (android.os.Parcelable) new Item())
                .putExtra("com.velbedex_detail_chlid", "tl_hot").putExtra("start_image_url", url).putExtra("index", 0)
                .putExtra("com.velbedex.jinri.newsdetail", "").putExtra("com.velbedex_list_item", "0").putParcelableArrayListExtra("feed_media_list", media);
        Activity gallery = Robolectric.buildActivity(ImagePreviewActivity.class, intent).setup().get();
        ShadowDialog.reset();
        Screens.until("sheet", () -> {
            gallery.findViewById(R.id.pic_share).performClick();
            return ShadowDialog.getLatestDialog() != null;
        });
        Dialog sheet = ShareSheetTest.layout(ShadowDialog.getLatestDialog());
        assertEquals(Arrays.asList("微信好友", "朋友圈", "新浪微博", "取消"), Screens.texts(sheet.getWindow().getDecorView()));
        ShareSheetTest.pick(sheet, "微信好友");
        Intent wx = shadowOf(gallery).getNextStartedActivity();
        assertEquals(WXEntryActivity.class.getName(), wx.getComponent().getClassName());
        assertEquals(2048, wx.getIntExtra("velbedex_do_something_with_weixin", 0));
        assertEquals(url, ((ShareData) wx.getSerializableExtra("share_data")).doodleImagUrl);
        ShareSheetTest.install("com.tencent.mm", false);
        assertTrue(Robolectric.buildActivity(WXEntryActivity.class, wx).create().get().isFinishing());
        assertEquals("对不起，您尚未安装微信客户端", ShareSheetTest.toast());
    }
}
