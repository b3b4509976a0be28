package com.velbedex.jinri.module.message.monitor;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.velbedex.jinri.common.rx.RxBus;
import com.velbedex.jinri.module.feed.data.FeedRequest;
import com.velbedex.jinri.module.feed.presenter.Refresh;
import com.velbedex.jinri.module.message.MessagePageRequest;
import com.velbedex.jinri.module.message.fetch.MessageDataListener;
import com.velbedex.jinri.module.message.fetch.MessageDataProvider;
import com.velbedex.jinri.module.message.model.MessageRespData;
import com.velbedex.jinri.module.user.UserCenterManager;
import com.velbedex.jinri.system.Application;

import rx.functions.Action1;

/**
 * While the app is in the foreground, checks the logged-in user's replies once a minute. A newest
 * reply other than the last one read posts UnreadEvent (dot on); a silent UnreadEvent (the list
 * was opened) marks the newest reply as read, or the next one fetched if none is known yet.
 */
public class MessageMonitor implements MessageDataListener {
    private static final long INTERVAL = 60 * 1000L;
    private static MessageMonitor instance;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private String latestStamp;
    private boolean readPending;
    private final Runnable poll = new Runnable() {
        @Override
        public void run() {
            check();
            handler.postDelayed(this, INTERVAL);
        }
    };

    public static synchronized MessageMonitor getInstance() {
        if (instance == null) {
            instance = new MessageMonitor();
        }
        return instance;
    }

    private MessageMonitor() {
        RxBus.getInstance().toObservable(UnreadEvent.class).subscribe(new Action1<UnreadEvent>() {
            @Override
            public void call(UnreadEvent event) {
                if (event.silent) {
                    readPending = latestStamp == null;
                    markRead();
                }
            }
        });
    }

    public void start() {
        handler.removeCallbacks(poll);
        handler.post(poll);
    }

    public void stop() {
        handler.removeCallbacks(poll);
    }

    private void check() {
        UserCenterManager users = UserCenterManager.getInstance();
        if (!users.isLoggedIn()) {
            return;
        }
        MessagePageRequest request = new MessagePageRequest();
        request.type = "type_message";
        request.userInfo = users.getRawUserInfo();
        MessageDataProvider provider = new MessageDataProvider(request);
        provider.setListener(this);
        FeedRequest feedRequest = new FeedRequest();
        feedRequest.refresh = Refresh.REFRESH;
        provider.load(feedRequest);
    }

    @Override
    public void onDataLoaded(final MessageRespData data) {
        if (!data.isSuccess || data.feedTimeLine == null || data.feedTimeLine.isEmpty()) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                latestStamp = data.feedTimeLine.get(0).time_stamp;
                if (readPending) {
                    readPending = false;
                    markRead();
                } else if (!TextUtils.equals(latestStamp, prefs().getString(key(), null))) {
                    RxBus.getInstance().post(new UnreadEvent(false, data.feedTimeLine.get(0)));
                }
            }
        });
    }

    private void markRead() {
        if (latestStamp != null) {
            prefs().edit().putString(key(), latestStamp).apply();
        }
    }

    private static SharedPreferences prefs() {
        return Application.getInstance().getSharedPreferences("message_monitor", Context.MODE_PRIVATE);
    }

    private static String key() {
        return "last_read_" + UserCenterManager.getInstance().getUserId();
    }
}
