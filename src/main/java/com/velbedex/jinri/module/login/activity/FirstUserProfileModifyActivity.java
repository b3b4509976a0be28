/*
 * Screen shown after a login that lets the user set a nickname and avatar before entering the app.
 * onCreate wires a ProfileEditor presenter whose ProfileListener callbacks drive the progress
 * dialog and submit button, prefills fields from UserCenterManager's raw user info, and clears the
 * first-login flag. Submitting checks the network, validates the trimmed nickname and hands it to
 * the presenter. onStateChanged shows progress and disables the button, onSubmitted closes the
 * screen, and onSubmitFailed re-enables the button for another try. The back and skip buttons,
 * like a successful submit, leave through exitPreview(), and onDestroy unsubscribes the presenter.
 */
package com.velbedex.jinri.module.login.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.velbedex.base.network.http.common.NetStatusReceiver;
import com.velbedex.base.network.http.util.NetworkChecker;
import com.velbedex.jinri.R;
import com.velbedex.jinri.job.image.AsyncImageView;
import com.velbedex.jinri.module.exportedui.BaseActivity;
import com.velbedex.jinri.module.exportedui.view.InputMethodEventView;
import com.velbedex.jinri.module.feed.model.RawUserInfo;
import com.velbedex.jinri.module.login.manager.UserInfoHolder;
import com.velbedex.jinri.module.login.model.UserInfo;
import com.velbedex.jinri.module.user.UserCenterManager;
import com.velbedex.jinri.prefs.ConfigPrefs;
import com.velbedex.jinri.system.Application;
import com.velbedex.jinri.utils.c.StatusBarUtils;
import com.velbedex.jinri.utils.tips.TipsToast;
import com.velbedex.jinri.widget.TitleBar;

public class FirstUserProfileModifyActivity extends BaseActivity implements ProfileEditor.ProfileListener {

    protected TitleBar titleBar;
    protected LinearLayout headerLayout;
    protected AsyncImageView iconView;
    protected EditText nickInput;
    private Button submitButton;
    private ProgressDialog progressDialog;
    private ProfileEditor presenter;
    private InputMethodEventView inputMethodView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setSlidingDisabled(true);
        // When no modification is needed, exitPreview() is requested, yet the rest of onCreate
        // still runs, so the layout, presenter and views are set up either way.
        if (!needsProfileModify()) {
            exitPreview();
        }
        setContentView(R.layout.activity_first_login_modify_profile);
        initPresenter();
        initViews();

        loadUserProfile();
        // Runs after the needsProfileModify() check above, so that check sees the first-login
        // state from before this screen opened.
        ConfigPrefs.clearFirstLogin();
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
     * Dereferences the holder's user info without a null check, so that info object must exist.
     * This returns true only for an available user with login type 6 when
     * ConfigPrefs.isNotFirstLogin() is true.
     */
    public static boolean needsProfileModify() {
        UserInfo userInfo = UserInfoHolder.getInstance().getUserInfo();
        return (userInfo.isAvailable() && userInfo.getLoginType() == 6 && ConfigPrefs.isNotFirstLogin());
    }

    public static boolean needsModifyForOtherLogin() {
        UserInfo userInfo = UserInfoHolder.getInstance().getUserInfo();
        // Same conditions as needsProfileModify(), but for login types 0 or 1 instead of 6.
        return (userInfo.isAvailable() && (userInfo.getLoginType() == 1 || userInfo.getLoginType() == 0) && ConfigPrefs.isNotFirstLogin());
    }

    protected void initPresenter() {
        presenter = new ProfileEditor(this);
        presenter.setListener(this);
    }

    protected void initViews() {
        initTitleBar();
        initHeaderViews();
        initNickInput();
        inputMethodView = (InputMethodEventView) findViewById(R.id.input_method_view);
        submitButton = (Button) findViewById(R.id.btn_submit);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The network is checked here through NetworkChecker and again inside
                // checkNickInput() through NetStatusReceiver; either failure shows a toast and
                // skips submission.
                if (!NetworkChecker.isNetworkAvailable(FirstUserProfileModifyActivity.this)) {
                    TipsToast.getInstance().showFailure("当前无网络");
                    return;
                }
                if (checkNickInput()) {
                    hideKeyboard();
                    // The nickname is trimmed before sending, so "  Tom " is submitted as "Tom"; 1
                    // is the state value passed to the presenter.
                    presenter.submitProfile(1, nickInput.getText().toString().trim());
                }
            }
        });
        initProgressDialog();
    }

    protected void initProgressDialog() {
        progressDialog = new ProgressDialog(this, R.style.ProgressBarDialog);
        progressDialog.setMessage("正在提交修改，请稍候…");
        progressDialog.setIndeterminate(true);
        // Cancelable, so the user can dismiss the dialog while the button stays disabled until
        // onSubmitFailed() re-enables it.
        progressDialog.setCancelable(true);
    }

    protected void initTitleBar() {
        titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.showLeftBtn();
        titleBar.showRightBtn();
        titleBar.resetRightBtnDrawable();
        titleBar.setRightBtnText("跳过");
        titleBar.getLeftBtn().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitPreview();
            }
        });
        titleBar.getRightBtn().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitPreview();
            }
        });

        //调整title_bar的paddingTop
        StatusBarUtils.adjustViewPadding(titleBar, this, 0);
    }

    protected void initHeaderViews() {
        headerLayout = (LinearLayout) findViewById(R.id.user_header);
        iconView = (AsyncImageView) findViewById(R.id.user_icon);
        headerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picked image's path returns through onImagePathChanged(), which reloads the
                // avatar view.
                presenter.openMediaPicker();
            }
        });
    }

    protected void initNickInput() {
        nickInput = (EditText) findViewById(R.id.user_nick);
    }

    protected void loadUserProfile() {
        RawUserInfo userInfo = UserCenterManager.getInstance().getRawUserInfo();
        // Passes "" rather than null when there is no raw info or no header URL.
        String iconUrl = userInfo != null && !TextUtils.isEmpty(userInfo.header) ? userInfo.header : "";
        loadHeaderIcon(iconUrl);
        // The nickname field stays empty when there is no stored nickname.
        if (userInfo != null && !TextUtils.isEmpty(userInfo.nick_name)) {
            String nick = userInfo.nick_name;
            nickInput.setText(nick);
        }
    }

    private void loadHeaderIcon(String iconUrl) {
        presenter.loadAvatar(iconView, iconUrl);
    }

    private void hideKeyboard() {
        if (nickInput != null) {
            Application.getInstance().hideKeyboard(nickInput.getWindowToken());
        }
    }

    private void showProgress() {
        try {
            // Exceptions from show() or dismiss(), for example when the window is no longer valid,
            // are swallowed so a dialog problem cannot crash the screen.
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

    private boolean checkNickInput() {
        boolean checked = true;
        if (!NetStatusReceiver.isNetworkAvailable()) {
            checked = false;
            TipsToast.getInstance().showFailure(getResources().getString(R.string.string_http_data_nonet));
        } else if (nickInput.getText().toString().trim().length() <= 0) {
            checked = false;
            nickInput.requestFocus();
            TipsToast.getInstance().showFailure("请输入昵称");
        }
        return checked;
    }

    @Override
    public void onImagePathChanged(String filePath) {
        loadHeaderIcon(filePath);
    }

    @Override
    public void onStateChanged(int state) {
        // Ignores the state value; any state change shows progress and blocks further taps.
        showProgress();
        submitButton.setEnabled(false);
    }

    @Override
    public void onSubmitted(int state, ProfileUpdate updateInfo) {
        // The state and updateInfo arguments are not used; success only hides progress, shows the
        // toast and leaves the screen.
        hideProgress();
        TipsToast.getInstance().showSuccess("修改成功,审核中");
        exitPreview();
    }

    @Override
    public void onSubmitFailed(int state) {
        hideProgress();
        // Re-enabling the button is what lets the user retry after a failure.
        submitButton.setEnabled(true);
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
        // The presenter is unsubscribed before super.onDestroy(); the null check covers an
        // onCreate that ended before initPresenter() ran.
        if (presenter != null) {
            presenter.unsubscribe();
        }
        super.onDestroy();
    }
}
