package com.velbedex.jinri.module.login;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.velbedex.jinri.R;
import com.velbedex.jinri.common.rx.RxBus;
import com.velbedex.jinri.module.share.model.ShareTypeBinding;
import com.velbedex.jinri.wxapi.WXEntryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Jobs 28/65: a WeChat share result reaches WXEntryActivity as the WeChat app sends it. */
@RunWith(RobolectricTestRunner.class)
public class WeChatCallbackTest {

    @Test
    public void shareResultShowsSuccessToastAndPostsShareEvent() {
        final List<ShareTypeBinding> events = new ArrayList<>();
        RxBus.getInstance().toObservable(ShareTypeBinding.class).subscribe(events::add);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WXEntryActivity.class)
                .putExtra("_wxapi_command_type", 2)
                .putExtra("_wxapi_baseresp_errcode", 0)
                .putExtra("_wxapi_baseresp_transaction", "webpage1");
        Robolectric.buildActivity(WXEntryActivity.class, intent).create();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));

        assertEquals(1, events.size());
        assertEquals(1, events.get(0).type);
        assertEquals(1, events.get(0).eventType);
        TextView msg = (TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tips_msg);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.share_success), msg.getText().toString());
    }
}
