/*
 * Settings screen for account editing, a push notification switch, cache clearing and an about
 * page. onCreate inflates the layout, then initViews looks up the views and sets their starting
 * state before bindListeners attaches click handling, so the views exist before any listener is
 * bound. Every item click goes through onClick, which drops rapid repeat taps and dispatches by
 * view id. Turning push off and clearing the cache each wait for a confirmation dialog, while
 * turning push on takes effect at once. The account row shows only while the stored user info is
 * available, and this is rechecked on every resume.
 */
package com.velbedex.jinri.module.exportedui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.velbedex.fresco.imagepipeline.core.ImagePipelineFactory;
import com.velbedex.jinri.R;
import com.velbedex.jinri.base.event.TypedEvent;
import com.velbedex.jinri.common.rx.RxBus;
import com.velbedex.jinri.module.cache.CacheCleaner;
import com.velbedex.jinri.module.exportedui.view.ObservableScrollView;
import com.velbedex.jinri.module.exportedui.view.SettingItemView;
import com.velbedex.jinri.module.login.activity.GeneralUserProfileModifyActivity;
import com.velbedex.jinri.module.login.manager.UserInfoHolder;
import com.velbedex.jinri.module.main.MainActivity;
import com.velbedex.jinri.module.push.PushController;
import com.velbedex.jinri.module.user.dialog.LogoutDialog;
import com.velbedex.jinri.system.Application;
import com.velbedex.jinri.utils.DisplayUtils;
import com.velbedex.jinri.utils.activitystack.ActivityStack;
import com.velbedex.jinri.utils.c.StatusBarUtils;
import com.velbedex.jinri.widget.TitleBar;

import java.util.ArrayList;
import java.util.List;

public class SettingActivity extends BaseActivity implements View.OnClickListener {
    private TitleBar titleBar;

    // general setting
    private SettingItemView pushItem;
    private SettingItemView clearCacheItem,aboutItem;

    // account setting
    private SettingItemView accountItem;
    private View accountDivider;
    private List<Integer> optionList = new ArrayList<>(2);
    private ObservableScrollView scrollView =null;
    private Context context = null;
    protected ActivityStack settings = null;
    private ImageView pushButton = null;
    /**
     * Read only in onKeyUp; while it is true, the back key goes to the base class instead of
     * exitPreview.
     */
    private boolean backDisabled = false;//set true时禁止back键触发退出动作

    public static void start(Context context, int fromWhere) {
        Intent toSettings = new Intent(context, SettingActivity.class);
        toSettings.putExtra("from_where", fromWhere);
        context.startActivity(toSettings);
    }

    @Override
    public void exitPreview() {
        super.exitPreview();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_new);
        context = Application.getInstance();
        settings = ActivityStack.getInstance();
        initViews();
        bindListeners();
        // Runs after initViews because titleBar is only assigned there.
        StatusBarUtils.adjustViewPadding(titleBar,this,0);
    }

    private void initViews() {

        titleBar = (TitleBar) findViewById(R.id.setting_title_bar);
        scrollView = (ObservableScrollView)findViewById(R.id.SettingScrollView);

        accountItem = (SettingItemView) findViewById(R.id.setting_account);
        accountDivider = findViewById(R.id.account_divider);

        pushItem = (SettingItemView) findViewById(R.id.setting_push);
        pushButton = (ImageView) findViewById(R.id.setting_push_btn);
        // Only the push icon is clickable, not the whole push row; its taps reach onClick under
        // the setting_push_btn id.
        pushButton.setOnClickListener(this);

        clearCacheItem = (SettingItemView) findViewById(R.id.setting_clear_cache);
        aboutItem = (SettingItemView) findViewById(R.id.setting_about);

        // Both refreshes need the views above to be assigned first.
        refreshAccountVisibility();
        refreshPushState();
    }

    protected void refreshPushState() {
        // Reads the current state from PushController each time, so the icon and label follow
        // whatever togglePush or the confirm dialog changed.
        if (PushController.getInstance().isPushEnabled()) {
            pushButton.setImageResource(R.drawable.set_btn_open);
            pushItem.setLeftDesc("通知推送（已打开）");
        } else {
            pushButton.setImageResource(R.drawable.set_btn_close);
            pushItem.setLeftDesc("通知推送（已关闭）");
        }
    }

    private void refreshAccountVisibility() {
        // Hides the row and its divider together, so no stray divider remains when the user info
        // isn't available.
        if (!UserInfoHolder.getInstance().getUserInfo().isAvailable()) {
            accountItem.setVisibility(View.GONE);
            accountDivider.setVisibility(View.GONE);
        }else {
            accountDivider.setVisibility(View.VISIBLE);
            accountItem.setVisibility(View.VISIBLE);
        }
    }

    private void bindListeners() {
        accountItem.setOnClickListener(this);
        clearCacheItem.setOnClickListener(this);
        aboutItem.setOnClickListener(this);
        titleBar.setOnLeftBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The title bar's left button takes the same exit path as the back key.
                exitPreview();
            }
        });


    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rechecked on return, so a change in user info made while another screen was on top shows
        // up here.
        refreshAccountVisibility();
    }

    @Override
    public void onClick(View view) {
        // Rapid repeat taps are dropped before dispatch, so one quick double tap cannot open a
        // page or dialog twice.
        if (DisplayUtils.isFastDoubleClick()) {
            return;
        }
        Intent intent;
        switch (view.getId()) {
            case R.id.setting_account:
                intent = new Intent();
                intent.setClass(this, GeneralUserProfileModifyActivity.class);
                startActivity(intent);
                break;
            case R.id.setting_push_btn:
                togglePush();
                break;
            case R.id.setting_clear_cache:
                confirmClearCache();
                break;
            case R.id.setting_about:
                intent = new Intent();
                intent.setClass(this, AboutActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    protected void togglePush() {
        // Enabling takes effect and refreshes at once. Disabling goes through confirmClosePush and
        // refreshes only on confirm, so cancelling leaves both state and UI unchanged.
        if (PushController.getInstance().isPushEnabled()) {
            confirmClosePush();
        } else {
            PushController.getInstance().enablePush();
            refreshPushState();
        }
    }

    protected void confirmClosePush() {
        MainActivity.showDialog(MainActivity.createDialog(this, "通知推送", "确定关闭通知推送？",
                new LogoutDialog.LogoutListener() {
                    @Override
                    public void onConfirm() {
                        PushController.getInstance().disablePush();
                        refreshPushState();
                    }

                    @Override
                    public void onCancel() {
                    }
                }));
    }

    protected void confirmClearCache() {
        MainActivity.showDialog(MainActivity.createDialog(this, "清理缓存", "确定清理缓存？",
                new LogoutDialog.LogoutListener() {
                    @Override
                    public void onConfirm() {
                        // On confirm, the clear-cache event is posted on RxBus, then the image
                        // pipeline's caches are evicted, the async cleanup is started, and
                        // CacheCleaner.init is called. The toast appears once these calls return,
                        // not after the async work ends.
                        postClearCacheEvent();
                        ImagePipelineFactory.getInstance().getImagePipeline().evictAll();
                        CacheCleaner.cleanWhenUserActionAsync();
                        CacheCleaner.init();
                        String message = SettingActivity.this.getResources().getString(R.string.dialog_clean_finish);
                        if (message != null) {
                            Toast.makeText(SettingActivity.this, message, Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onCancel() {
                    }
                }));
    }

    private void postClearCacheEvent() {
        // The event carries this class and 0 as its type so subscribers can recognise it.
        TypedEvent event = new TypedEvent(SettingActivity.class, 0);
        RxBus.getInstance().post(event);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // 拦截返回键与菜单键
        boolean handled = true;
        // Back exits through exitPreview and is reported handled unless backDisabled is set. The
        // menu key is swallowed by returning true. Other keys, and back while backDisabled is set,
        // go to the base class.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && !backDisabled) {
            exitPreview();
        } else if (keyCode != KeyEvent.KEYCODE_MENU) {
            handled = super.onKeyUp(keyCode, event);
        }
        return handled;
    }
}
