/*
 * Runs a channel whose content is a web page instead of a feed list, on top of a ChannelH5View.
 * bind takes the handler from the FeedPresenter, takes the DWebView and shows loading, subscribes
 * to page status and login events, and registers the JS bridge. When a page finishes loading, it
 * posts a ChannelSelectEvent for the current channel on RxBus. Login success and logout both
 * reload the channel URL. onDestroy releases the login subscription. Refresh requests and feed
 * data are ignored here.
 */
package com.velbedex.jinri.module.feed.view;

import android.view.View;

import com.velbedex.jinri.common.rx.RxBus;
import com.velbedex.jinri.module.feed.model.FeedRespData;
import com.velbedex.jinri.module.feed.presenter.FeedPresenter;
import com.velbedex.jinri.module.feed.presenter.Refresh;
import com.velbedex.jinri.module.login.event.LoginResultEvent;
import com.velbedex.jinri.module.login.h5.JsApi;
import com.velbedex.jinri.module.main.channelbars.channels.channel.Channel;
import com.velbedex.jinri.module.main.hometab.ChannelSelectEvent;
import com.velbedex.jinri.utils.DisplayUtils;

import rx.Subscription;
import rx.functions.Action1;

import wendu.dsbridge.DWebView;

public class ChannelH5Presenter extends BaseFeedListPresenter{

    protected Subscription subscription;
    protected DWebView webView;

    @Override
    public View getView() {
        return getH5View();
    }

    @Override
    public BaseChannelView getChannelView() {
        return getH5View();
    }

    public ChannelH5Presenter(ChannelH5View view) {
        super(view);
        this.view = view;
    }

    /**
     * The cast holds because the only constructor takes a ChannelH5View.
     */
    public ChannelH5View getH5View(){
        return (ChannelH5View) view;
    }

    @Override
    protected void requestRefresh(Refresh refresh) {

    }

    @Override
    public void bind(FeedPresenter feedPresenter) {
        this.feedPresenter = feedPresenter;
        handler = feedPresenter.getHandler();
        // initRecyclerView has to run before initJsBridge, because it sets the webView field that
        // initJsBridge registers the bridge on.
        initRecyclerView();
        initPresenters();
        subscribeEvents();
        initJsBridge();
    }

    @Override
    public void initRecyclerView() {
        webView = ((ChannelH5View) view).getWebView();
        ((ChannelH5View) view).showLoading();
    }

    @Override
    protected void subscribeEvents() {
        ((ChannelH5View) view).setPageStatusListener(new ChannelH5View.PageStatusListener() {
            @Override
            public void onStatusChanged(boolean isError) {
                // feedPresenter is set in bind before this listener is installed. The event is
                // posted whether or not the page failed, because isError is not read.
                ChannelSelectEvent loadEvent = new ChannelSelectEvent(feedPresenter.getChannel().getChannelId());
                RxBus.getInstance().post(loadEvent);
            }
        });
        subscribeLoginEvents();
    }

    public void subscribeLoginEvents() {
        Action1 onNext = new Action1() {

            @Override
            public void call(Object t) {
                onLoginEvent((LoginResultEvent) t);
            }

            public void onLoginEvent(LoginResultEvent event) {
                // Type 1 dispatches to onLoginSuccess and type 3 to onLogout. Every other type is
                // ignored.
                switch (event.eventType) {
                    case 1:
                        onLoginSuccess();
                        break;
                    case 3:
                        onLogout();
                        break;
                    default:
                        break;
                }
            }
        };

        // Kept in a field so onDestroy can unsubscribe and stop reloads after teardown.
        subscription =RxBus.getInstance().toObservable(LoginResultEvent.class).subscribe(onNext);


    }

    protected void onLoginSuccess() {
        loadChannel(feedPresenter.getChannel());
    }

    protected void onLogout() {
        loadChannel(feedPresenter.getChannel());
    }


    @Override
    public void onFeedData(FeedRespData feedData) {

    }

    /**
     * The view's loadUrl also clears its error flag and shows the loading overlay, so each reload
     * starts from a fresh state.
     */
    public void loadChannel(Channel channel) {
        ((ChannelH5View)view).loadUrl(channel.getChannelUrl());
    }

    void initJsBridge() {
        // WebView content debugging is turned on only when the app reports debug mode.
        if (DisplayUtils.isDebugMode())
            DWebView.setWebContentsDebuggingEnabled(true); //开发测试时使用
        // 注册 JavaScript 到 Native 的方法
        webView.addJavascriptObject(new JsApi(this), null);
    }

    public void showProgress(){
        ((ChannelH5View)view).showProgressDialog();
    }

    public void hideProgress(){
        ((ChannelH5View)view).dismissProgressDialog();
    }

    @Override
    public void onDestroy() {
        // The guard covers presenters destroyed before bind ran, and subscriptions that have
        // already ended.
        if (subscription != null && !subscription.isUnsubscribed()){
            subscription.unsubscribe();
        }
        super.onDestroy();
    }
}
