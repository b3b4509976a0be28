/*
 * Shows a user's profile page. It has an app bar whose header fades into a compact title as it
 * collapses, fans and follow counts, an avatar, a nickname and a share button; another user's page
 * also gets a tab bar over a pager of channels. onCreate reads the intent, then picks the layout
 * and presenter by center type and binds views. bindListeners subscribes each header view to the
 * presenter's observables and wires clicks to presenter actions. setupTabs links the tab bar, the
 * pager and UserPagePresenter so scrolling and selection stay in step. bindViews must run before
 * any listener or the status-bar padding touches a view field.
 */
package com.velbedex.jinri.module.user.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.velbedex.jinri.R;
import com.velbedex.jinri.job.image.AsyncImageBroderView;
import com.velbedex.jinri.job.image.ImageRequestBuilder2;
import com.velbedex.jinri.module.exportedui.BaseActivity;
import com.velbedex.jinri.module.exportedui.view.StatefulLoadingView;
import com.velbedex.jinri.module.exportedui.view.ViewPagerEx;
import com.velbedex.jinri.module.feed.ShareHelper;
import com.velbedex.jinri.module.feed.model.RawFeedItem;
import com.velbedex.jinri.module.feed.model.RawUserInfo;
import com.velbedex.jinri.module.main.hometab.ChannelBarBase;
import com.velbedex.jinri.module.message.MessageBar;
import com.velbedex.jinri.module.pojo.Item;
import com.velbedex.jinri.module.share.ShareManager;
import com.velbedex.jinri.module.subscribe.view.SubscribeTextView;
import com.velbedex.jinri.module.user.adapter.UserChannelAdapter;
import com.velbedex.jinri.module.user.model.UserDetailInfo;
import com.velbedex.jinri.utils.c.StatusBarUtils;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;

// 用户个人中心
public class UserCenterActivity extends BaseActivity {
    private View shareButton;
    private View headerContent;   // 头部的整个内容
    private ImageView backButton;
    private Toolbar toolbar;
    private TextView focusButton;
    private TextView collapseTitle;
    private SubscribeTextView addFocusButton; // 折叠状态点击关注
    private AppBarLayout appBarLayout;
    private AsyncImageBroderView headerImage;
    private TextView nameView;
    private TextView fansNumView;
    private SubscribeTextView addFocusExpandButton; // 展开下方的点击关注按钮
    private StatefulLoadingView loadingView;

    /**
     * 0, the intent default, opens another user's page with tabs; any other value opens the self
     * center, which only binds views.
     */
    private int centerType;
    private UserChannelAdapter pagerAdapter;
    private UserCenterPresenter presenter;
    private MessageBar tabBar;
    private ViewPagerEx contentPager;
    /**
     * Read from the intent; bindViews dereferences its userId, so both layouts need it non-null.
     */
    private RawUserInfo userInfo;

    // 分享内容
    private Item shareItem;
    private RawFeedItem feedItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        readIntentExtras();

        if (centerType == 0) {
            setContentView(R.layout.layout_user_center);
            // UserPagePresenter is a UserCenterPresenter subclass; bindListeners and setupTabs
            // cast presenter back to it, so they may only run on this branch.
            presenter = new UserPagePresenter(this, userInfo);
            bindListeners();
            setupTabs();
        } else {
            setContentView(R.layout.layout_self_center);
            presenter = new SelfCenterPresenter(this);
            initSelfCenter();
        }

        // Runs after either branch has bound appBarLayout; moving it earlier would pass null.
        StatusBarUtils.adjustViewPadding(appBarLayout, this, 0);
    }

    private void initSelfCenter() {
        bindViews();
    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        centerType = intent.getIntExtra("type_center", 0);
        userInfo = (RawUserInfo) intent.getSerializableExtra("key_user_id");
    }

    // 创建下方的标签tab栏
    private void setupTabs() {
        // One presenter supplies the channel list to both the adapter and the tab bar, builds each
        // page through the adapter callback and listens to pager changes. It re-emits those
        // changes to the tab bar through the observables subscribed in bindListeners.
        final UserPagePresenter pp = (UserPagePresenter) presenter;

        tabBar = (MessageBar) findView(R.id.tabs);
        contentPager = (ViewPagerEx) findView(R.id.tab_content);

        // 设置pager
        pagerAdapter = new UserChannelAdapter();
        pagerAdapter.setCallback(pp);
        pagerAdapter.setChannels(pp.getChannels());
        contentPager.setAdapter(pagerAdapter);

        ((ViewGroup) tabBar.getParent()).setClipChildren(false);

        tabBar.setList(pp.getChannels());
        tabBar.load();

        tabBar.setOnChannelBarClickListener(new ChannelBarBase.ClickListener() {
            @Override
            public void onChannelSelected(int position) {
                // Tapping a tab moves the pager with animation; the pager then reports the change
                // to the presenter as its page-change listener.
                contentPager.setCurrentItem(position, true);
            }

            @Override
            public void onSelectedClick() {
                // Tapping the tab that is already selected reloads that page instead of moving.
                pp.refreshCurrentPage();
            }
        });
        contentPager.setOnPageChangeListener(pp);

        pagerAdapter.notifyDataSetChanged();
    }


    private void bindListeners() {
        final UserPagePresenter pp = (UserPagePresenter) presenter;
        bindViews();
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // verticalOffset runs from 0 when expanded to minus the scroll range, so percent
                // goes from 1 to 0. Example: header 600 px and toolbar 150 give totalHeight 450.
                // Offset -45 gives 405/450 = 0.9, snapped to 1; offset -90 gives exactly 0.8,
                // kept; offset -400 gives about 0.11, snapped to 0.
                int totalHeight = headerContent.getHeight() - toolbar.getHeight();
                float percent = (totalHeight + 0.0f + verticalOffset) / totalHeight;
                // Snapping near the ends keeps the header fully opaque or fully hidden over the
                // first and last fifth of travel.
                if (percent > 0.8) {
                    percent = 1.0f;
                } else if (percent < 0.2) {
                    percent = 0.0f;
                }
                headerContent.setAlpha(percent);
                collapseTitle.setAlpha(1.0f - percent);

                addFocusButton.setAlpha(1.0f - percent);
                // The toolbar's white background uses the inverse alpha: 0 when expanded, 255 when
                // fully collapsed.
                toolbar.setBackgroundColor(Color.argb((int) (255 * (1.0f - percent)), 255, 255, 255));

                pp.onOffsetChanged(appBarLayout, verticalOffset);
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserCenterActivity.this.exitPreview();
            }
        });

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onShareClicked();
            }
        });

        // A count of "0" greys out and disables the fans view, so its click, which opens a list,
        // does nothing. Any other count makes it dark and clickable.
        presenter.getFansCount().subscribe(new Action1() {
            @Override
            public void call(Object s) {
                showFansCount((String)s);
            }

            public void showFansCount(String s) {
                if ("0".equals(s)) {
                    fansNumView.setTextColor(Color.parseColor("#737780"));
                    fansNumView.setEnabled(false);
                } else {
                    fansNumView.setTextColor(Color.parseColor("#1B202D"));
                    fansNumView.setEnabled(true);
                }
                fansNumView.setText("粉丝 " + s);
            }
        });

        // Each click subscribes to followUser, whose deferred body opens the user list with mode 1
        // and completes without emitting, so this chain only performs side effects.
        // bindToLifecycle ends it with the activity.
        com.jakewharton.rxbinding.view.RxView.clicks(focusButton).flatMap(new Func1() {
            @Override
            public Object call(Object o) {
                return follow((Void)o);
            }

            public Observable<Void> follow(Void v) {
                return presenter.followUser();
            }
        }).compose(bindToLifecycle()).subscribe();

        // Same pattern for the fans view, which opens the list with mode 2.
        com.jakewharton.rxbinding.view.RxView.clicks(fansNumView).flatMap(new Func1() {
            @Override
            public Object call(Object o) {
                return unfollow((Void) o);
            }

            public Observable<Void> unfollow(Void v) {
                return presenter.unfollowUser();
            }
        }).compose(bindToLifecycle()).subscribe();

        // Errors on the detail stream land in the second action and set the loading view to status
        // 2; success loads the avatar with a sex-based placeholder.
        presenter.getUserDetail().compose(bindToLifecycle()).subscribe(new Action1() {
            @Override
            public void call(Object o) {
                loadHeaderImage((UserDetailInfo) o);
            }

            public void loadHeaderImage(UserDetailInfo userDetailInfo) {
                // 设置用户头像
                String headerUrl = userDetailInfo.userInfo.header;
                String sex = userDetailInfo.userInfo.sex;
                int defaultIcon;
                // Sex "1" or "0" picks the man icon; any other value picks the woman icon. A null
                // sex picks the woman icon.
                if ("1".equals(sex) || "0".equals(sex)) { //  男的
                    defaultIcon = R.drawable.default_comment_user_man_icon;
                } else {
                    defaultIcon = R.drawable.default_comment_user_woman_icon;
                }
                headerImage.setUrl(ImageRequestBuilder2.forFirstFrame(headerUrl, null, null, defaultIcon).build2());
            }
        }, new Action1() {
            @Override
            public void call(Object o) {
                showLoadError((Throwable) o);
            }

            public void showLoadError(Throwable throwable) {
                loadingView.setStatus(2);
            }
        });

        // A second subscription waits 200 ms and drops errors, since the first subscription
        // already reports them. It then sets the loading view to status 0 on the main thread and
        // builds the share content.
        presenter.getUserDetail().delay(200L, TimeUnit.MILLISECONDS).onErrorResumeNext(Observable.empty()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).compose(bindToLifecycle()).subscribe(new Action1() {
            @Override
            public void call(Object o) {
                onDetailLoaded((UserDetailInfo) o);
            }

            public void onDetailLoaded(UserDetailInfo userDetailInfo) {
                loadingView.setStatus(0);
                updateShareContent(userDetailInfo);
            }
        });

        // 设置关注数量
        presenter.getFollowCount().compose(bindToLifecycle()).subscribe(new Action1() {
            @Override
            public void call(Object obj) {
                showFollowCount((String) obj);
            }

            public void showFollowCount(String s) {
                // Mirrors the fans view: "0" disables the follow-count view so its list cannot
                // open.
                if ("0".equals(s)) {
                    focusButton.setTextColor(Color.parseColor("#737780"));
                    focusButton.setEnabled(false);
                } else {
                    focusButton.setTextColor(Color.parseColor("#1B202D"));
                    focusButton.setEnabled(true);
                }
                focusButton.setText("关注 " + s);
            }
        });

        presenter.getNickName().compose(bindToLifecycle()).subscribe(new Action1() {
            @Override
            public void call(Object o) {
                showNickName((String) o);
            }

            public void showNickName(String s) {
                // The same name fills both the collapsed title and the expanded header.
                collapseTitle.setText(s);
                nameView.setText(s);
            }
        });

        // Scroll and selection events re-emitted by the presenter keep the tab bar in step with
        // the pager.
        pp.getScrollObservable().subscribe(new Action1() {
            @Override
            public void call(Object o) {
                handlePageScroll((UserPagePresenter.PageScrollEvent) o);
            }

            public void handlePageScroll(UserPagePresenter.PageScrollEvent event) {
                tabBar.onPageScrolled(event.position, event.positionOffset, event.positionOffsetPixels);
            }
        });

        pp.getStateObservable().subscribe(new Action1() {
            @Override
            public void call(Object o) {
                handlePageState((UserPagePresenter.PageStateEvent) o);
            }

            public void handlePageState(UserPagePresenter.PageStateEvent event) {
                tabBar.onPageSelected(event.state, event.position);
            }
        });
    }

    private void setShareEnabled(boolean enabled){
        shareButton.setEnabled(enabled);
    }

    /**
     * Only a detail with non-null userInfo enables sharing. It copies uid, header, nick_name, desc
     * and sex into a fresh RawUserInfo on a new feed item; shareItem stays a blank Item.
     */
    private void updateShareContent(UserDetailInfo userDetailInfo) {
        if (userDetailInfo != null && userDetailInfo.userInfo != null) {
            setShareEnabled(true);
            shareItem = new Item();
            feedItem = new RawFeedItem();
            RawUserInfo info = new RawUserInfo();
            feedItem.user_info = info;
            info.userId = userDetailInfo.userInfo.uid;
            info.header = userDetailInfo.userInfo.header;
            info.nick_name = userDetailInfo.userInfo.nick_name;
            info.desc = userDetailInfo.userInfo.desc;
            info.sex = userDetailInfo.userInfo.sex;
        }
    }

    /**
     * The share button stays disabled from bindViews until updateShareContent runs, so feedItem
     * and shareItem are built before a click can reach here.
     */
    private void onShareClicked() {
        ShareManager manager = getShareManager();
        ShareHelper.shareFeed(manager, feedItem, shareItem, "");
        manager.showShareList(this, 119);
    }


    // 绑定控件
    private void bindViews() {
        headerContent = findView(R.id.header_content);
        toolbar = (Toolbar) findView(R.id.toolbar);
        shareButton = findView(R.id.share_btn);
        // Sharing starts disabled until user details arrive.
        setShareEnabled(false);
        backButton = (ImageView) findView(R.id.btn_back);
        focusButton = (TextView) findView(R.id.focus_num);
        collapseTitle = (TextView) findView(R.id.collapse_title);
        collapseTitle.setAlpha(0.0f);
        addFocusButton = (SubscribeTextView) findView(R.id.add_focus);
        appBarLayout = (AppBarLayout) findView(R.id.app_bar);
        headerImage = (AsyncImageBroderView) findView(R.id.header);
        nameView = (TextView) findView(R.id.name);
        fansNumView = (TextView) findView(R.id.fans_num);
        addFocusExpandButton = (SubscribeTextView) findView(R.id.add_focus_expand);
        loadingView = (StatefulLoadingView) findView(R.id.statefulLoadingView);
        // Status 3 holds until the detail stream sets 0 or 2.
        loadingView.setStatus(3);

        // Both follow buttons need the viewed user's id; a null userInfo fails here.
        addFocusButton.setData(userInfo.userId);
        addFocusExpandButton.setData(userInfo.userId);
    }
}
