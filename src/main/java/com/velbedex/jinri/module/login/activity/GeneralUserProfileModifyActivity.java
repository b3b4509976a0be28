/*
 * Shows the signed-in user's account screen: login type, a masked phone id, avatar, nickname, two
 * count rows and a logout entry. onCreate builds the ProfileEditor first, then finds and wires the
 * views, then fills them from UserInfoHolder and UserCenterManager. Nickname edits and avatar
 * changes both reach the editor through submitProfile, and the editor reports back through the
 * ProfileListener callbacks, which drive the progress dialog and the toasts. The counts load
 * separately through UserDetailRepository, and onDestroy cancels both the editor's work and that
 * request.
 */
package com.velbedex.jinri.module.login.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velbedex.base.network.http.util.NetworkChecker;
import com.velbedex.jinri.R;
import com.velbedex.jinri.job.image.AsyncImageView;
import com.velbedex.jinri.module.exportedui.BaseActivity;
import com.velbedex.jinri.module.feed.model.RawUserInfo;
import com.velbedex.jinri.module.login.manager.UserInfoHolder;
import com.velbedex.jinri.module.login.model.UserInfo;
import com.velbedex.jinri.module.main.MainActivity;
import com.velbedex.jinri.module.subscribe.subscribeuserlist.SubscribeUserListLauncher;
import com.velbedex.jinri.module.user.UserCenterManager;
import com.velbedex.jinri.module.user.dialog.LogoutDialog;
import com.velbedex.jinri.module.user.model.UserDetailInfo;
import com.velbedex.jinri.module.user.model.UserDetailRepository;
import com.velbedex.jinri.system.Application;
import com.velbedex.jinri.utils.DisplayUtils;
import com.velbedex.jinri.utils.StringUtils;
import com.velbedex.jinri.utils.c.StatusBarUtils;
import com.velbedex.jinri.utils.tips.TipsToast;
import com.velbedex.jinri.widget.TitleBar;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

/**
 * 用户简要信息展示
 * <p>
 * 1.支持修改头像
 * 2.支持修改昵称
 * 3.支持退出登录
 */
public class GeneralUserProfileModifyActivity extends BaseActivity implements ProfileEditor.ProfileListener {
    protected TitleBar titleBar;
    // 头像
    protected RelativeLayout userHeader;
    protected AsyncImageView userIcon;
    protected View topDivider; // 个人信息区分割线
    protected RelativeLayout userIdGroup; // 用户Id 区
    protected TextView userIdText; // 用户Id 区
    protected TextView loginTypeText; // 显示登录方式
    // 昵称
    protected RelativeLayout userNickGroup;
    protected TextView userNick;
    // 订阅数
    private RelativeLayout subscribeGroup;
    private TextView subCount;
    private ImageView subArrow;
    // 关注数
    private RelativeLayout followGroup;
    private TextView followCount;
    private ImageView followArrow;
    //logout
    private View logInOutEntry;
    private TextView logInOutText;

    //进度条
    private ProgressDialog progressDialog;
    /**
     * Built once in initNickDialog and reused for every tap on the nickname row.
     */
    private NickEditDialog nickDialog;
    /**
     * Shared by the header click, nickname submission and avatar loading, so it has to be set
     * before any of those can run.
     */
    private ProfileEditor modifyPresenter;
    /**
     * Kept so onDestroy can cancel the stats request if it is still pending.
     */
    private Subscription userDetailSubscription;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the stored user info is not available, exitPreview is called, but the rest of
        // onCreate still runs either way.
        if (!UserInfoHolder.getInstance().getUserInfo().isAvailable()) {
            exitPreview();
        }

        setContentView(R.layout.activity_general_modify_profile);
        // Must come before initViews and bindUserInfo: the header click handler and loadHeaderIcon
        // both call modifyPresenter.
        initPresenter();
        initViews();
        // Relies on userIdText, loginTypeText, userIcon and userNick, which initViews has already
        // looked up.
        bindUserInfo();
    }

    protected void initPresenter() {
        modifyPresenter = new ProfileEditor(this);
        modifyPresenter.setListener(this);
    }

    protected void initViews() {
        // titleBar
        initTitleBar();

        userIdGroup = (RelativeLayout) findViewById(R.id.user_id_group);
        userIdText = (TextView) findViewById(R.id.user_id);
        loginTypeText = (TextView) findViewById(R.id.login_type_txt);
        topDivider = findViewById(R.id.top_divider1);

        initHeader();

        initNickGroup();

        initProgressDialog();

        initNickDialog();

        initSubscribeGroups();

        logInOutEntry = findViewById(R.id.log_in_out_entry);
        logInOutText = (TextView) findViewById(R.id.log_in_out_text);
        if (null != logInOutText) {
            logInOutText.setText(getString(R.string.user_center_logout));
        }

        logInOutEntry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLogoutDialog();
            }
        });
    }

    /**
     * Confirming the dialog calls exitPreview, and cancelling does nothing. The dialog is shown
     * through MainActivity.showDialog and also returned.
     */
    private Dialog showLogoutDialog() {
        AlertDialog alertDialog = LogoutDialog.create(GeneralUserProfileModifyActivity.this, new LogoutDialog.LogoutListener() {
            @Override
            public void onConfirm() {
                exitPreview();
            }

            @Override
            public void onCancel() {

            }
        });
        MainActivity.showDialog(alertDialog);
        return alertDialog;
    }

    protected void initNickDialog() {
        nickDialog = new NickEditDialog(this, R.style.Common_Dialog);
        nickDialog.setOnSubmitListener(new NickEditDialog.OnSubmitListener() {
            @Override
            public void onSubmit(String nickname) {
                submitNickname(nickname);
            }
        });
    }

    /**
     * Only submits when the network is up, the nickname is non-empty and it differs from the
     * displayed one. For example, with "Amy" displayed, submitting "Amy" or "" sends nothing. The
     * dialog has already trimmed the text.
     */
    protected void submitNickname(String nickname) {
        if (!NetworkChecker.isNetworkAvailable(this)) {
            TipsToast.getInstance().showError("当前无网络");
        } else if (!TextUtils.isEmpty(nickname) && !userNick.getText().toString().equals(nickname)) {
            modifyPresenter.submitProfile(1, nickname);
        }
    }

    /**
     * Resends the trimmed nickname that is on screen, with the same type 1 as a nickname edit.
     */
    protected void submitCurrentNickname() {
        modifyPresenter.submitProfile(1, userNick.getText().toString().trim());
    }

    protected void initProgressDialog() {
        progressDialog = new ProgressDialog(this, R.style.ProgressBarDialog);
        progressDialog.setMessage("正在提交修改，请稍候…");
        progressDialog.setIndeterminate(true);
        // Cancelable, so the user can close it with back before onSubmitted or onSubmitFailed
        // hides it.
        progressDialog.setCancelable(true);
    }


    protected void initTitleBar() {
        titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.showLeftBtn();
        titleBar.hideRightBtn();
        titleBar.showTitleText();
        titleBar.setTitleText("账号管理");
        titleBar.getLeftBtn().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                exitPreview();
            }
        });
        // The right button was hidden above, but it is still wired to exitPreview in case it is
        // shown.
        titleBar.getRightBtn().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                exitPreview();
            }
        });
        StatusBarUtils.adjustViewPadding(titleBar, this, 0);
    }

    protected void initHeader() {
        userHeader = (RelativeLayout) findViewById(R.id.user_header);
        userIcon = (AsyncImageView) findViewById(R.id.user_icon);

        userHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                modifyPresenter.openMediaPicker();
            }
        });
    }

    protected void initNickGroup() {
        userNickGroup = (RelativeLayout) findViewById(R.id.user_nick_group);
        userNickGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores rapid repeat taps so the dialog is not shown twice.
                if (!DisplayUtils.isFastClick()) {
                    // show() runs at once while focusInput is posted with a 50 ms delay, so the
                    // field is focused and the keyboard requested after the dialog is up.
                    Application.getInstance().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            nickDialog.focusInput();
                        }
                    }, 50L);
                    nickDialog.show();
                }
            }
        });

        userNick = (TextView) findViewById(R.id.user_nick);
    }

    protected void initSubscribeGroups() {
        subscribeGroup = (RelativeLayout) findViewById(R.id.subscribe_group);
        subCount = (TextView) findViewById(R.id.sub_count);
        subArrow = (ImageView) findViewById(R.id.sub_arrow);

        followGroup = (RelativeLayout) findViewById(R.id.follow_group);
        followCount = (TextView) findViewById(R.id.follow_count);
        followArrow = (ImageView) findViewById(R.id.follow_arrow);

        subscribeGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The count is read back from the on-screen text; unparsable text becomes 0. A
                // zero count, or stats that have not loaded, makes the tap do nothing.
                final int subCnt = StringUtils.parseIntOrZero(subCount.getText().toString());
                if (subCnt <= 0) {
                    return;
                }
                // Type 1 opens the list for the subscribe row and type 2 for the follow row, both
                // for the current user id.
                SubscribeUserListLauncher
                        .start(GeneralUserProfileModifyActivity.this,
                                1, UserCenterManager.getInstance().getUserId())
                        .launch();
            }
        });
        followGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final int followCnt = StringUtils.parseIntOrZero(followCount.getText().toString());
                if (followCnt <= 0) {
                    return;
                }

                SubscribeUserListLauncher
                        .start(GeneralUserProfileModifyActivity.this,
                                2, UserCenterManager.getInstance().getUserId())
                        .launch();
            }
        });

        // Runs here because subCount and followCount must already be found before loadUserStats
        // hides them.
        loadUserStats();
    }

    private void loadUserStats() {
        UserDetailRepository repository = new UserDetailRepository(UserCenterManager.getInstance().getUserId());
        // Results are delivered through observeOn on the main thread, so onNext runs after the two
        // GONE calls below. Errors are ignored, which leaves both counts hidden.
        userDetailSubscription = repository.getUserDetail().observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<UserDetailInfo>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(UserDetailInfo userinfo) {
                handleUserDetail(userinfo);
            }

            public void handleUserDetail(UserDetailInfo info) {
                // A null result or a nonzero ret leaves the counts hidden.
                if (info == null || info.ret != 0) {
                    return;
                }
                // The subscribe row gets followCnt and the follow row gets fansCnt.
                showUserStats(info.followCnt, info.fansCnt);
            }
        });
        subCount.setVisibility(View.GONE);
        followCount.setVisibility(View.GONE);
    }

    /**
     * A zero or negative value is shown as "0" and never hidden. For example, (5, -1) shows "5"
     * and "0".
     */
    private void showUserStats(int subCnt, int followCnt) {
        if (subCnt > 0) {
            subCount.setText(String.valueOf(subCnt));
            subCount.setVisibility(View.VISIBLE);
        } else {
            subCount.setText("0");
            subCount.setVisibility(View.VISIBLE);
        }

        if (followCnt > 0) {
            followCount.setText(String.valueOf(followCnt));
            followCount.setVisibility(View.VISIBLE);
        } else {
            followCount.setText("0");
            followCount.setVisibility(View.VISIBLE);
        }
    }

    protected void bindUserInfo() {
        UserInfo info = UserInfoHolder.getInstance().getUserInfo();
        if (info.isAvailable()) {
            String textStr = "";
            // Cleared first so that only a phone login with a long enough uin shows an id.
            userIdText.setText("");
            // Type 6 is phone login. Types 0 and 1 get their own labels, and any other type leaves
            // the label empty.
            if (info.getLoginType() == 6) {
                textStr = "当前是手机登录";
                String uin = info.getUin();
                // Keeps the first 3 and last 4 characters. For example, "12345678901" becomes
                // "123****8901". A uin of 8 characters or fewer shows nothing.
                if (uin != null && uin.length() > 8) {
                    String tempStr = uin.substring(0, 3) + "****" + uin.substring(uin.length() - 4);
                    userIdText.setText(tempStr);
                }
            } else if (info.getLoginType() == 0) {
                textStr = "当前是QQ登录";
            } else if (info.getLoginType() == 1) {
                textStr = "当前是微信登录";
            }
            loginTypeText.setText(textStr);
        }

        RawUserInfo rawInfo = UserCenterManager.getInstance().getRawUserInfo();
        // Passes "" when there is no raw info or no header, leaving the editor to handle the empty
        // path.
        loadHeaderIcon(rawInfo != null && !TextUtils.isEmpty(rawInfo.header) ? rawInfo.header : "");
        if (rawInfo != null && !TextUtils.isEmpty(rawInfo.nick_name)) {
            String nickStr = rawInfo.nick_name;
            userNick.setText(nickStr);
        }
    }

    private void loadHeaderIcon(String path) {
        modifyPresenter.loadAvatar(userIcon, path);
    }

    private void showProgress() {
        // Any exception from show or dismiss is swallowed, so a progress dialog that cannot be
        // shown or closed does not stop the screen.
        try {
            progressDialog.show();
        } catch (Exception e) {

        }
    }

    private void hideProgress() {
        try {
            progressDialog.dismiss();
        } catch (Exception e) {

        }
    }

    @Override
    public void onImagePathChanged(String path) {
        loadHeaderIcon(path);
        // After a new avatar is picked, the current nickname is submitted again with type 1, so
        // the avatar change goes through the same submit path.
        submitCurrentNickname();
    }

    @Override
    public void onStateChanged(int state) {
        // Every state value shows the progress dialog. Only onSubmitted and onSubmitFailed hide
        // it.
        showProgress();
    }

    @Override
    public void onSubmitted(int type, ProfileUpdate profileUpdate) {
        // The displayed nickname comes from the editor's update, not from the dialog text.
        userNick.setText(profileUpdate.nickName);
        hideProgress();
        TipsToast.getInstance().showSuccess("修改成功,审核中");
    }

    @Override
    public void onSubmitFailed(int type) {
        hideProgress();
        TipsToast.getInstance().showError("修改失败，请重试");
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Both are cancelled before super.onDestroy so that no callback touches this activity's
        // views after it is destroyed.
        if (modifyPresenter != null) {
            modifyPresenter.unsubscribe();
        }
        if (userDetailSubscription != null) {
            userDetailSubscription.unsubscribe();
        }
        super.onDestroy();
    }
}
