/*
 * Runs a login screen that signs a user in by phone number and verification code, or by one of the
 * single sign-on icons, each tied to an integer strategy code (2 for qq, 3 for wechat, 4 for sina,
 * 5 for phone). A callers starts it through launch, which starts the activity and hands back the
 * RxBus stream of LoginResultEvent. A tap in the screen goes to startLoginFlow, which makes a
 * LoginStrategy, registers it with the LoginManager singleton, and starts login with the callback
 * object that matches the code. Each callback ends in finishWithResult on success or onLoginFailed
 * on error, and both hide the shared progress dialog. Text watchers, focus listeners and the
 * countdown button keep the login button, the send-code button and the clear icon in step with
 * what the phone and code fields hold.
 */
package com.velbedex.jinri.module.login.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velbedex.base.network.http.common.NetStatusReceiver;
import com.velbedex.base.network.http.util.NetworkChecker;
import com.velbedex.jinri.R;
import com.velbedex.jinri.common.rx.RxBus;
import com.velbedex.jinri.module.common.iconfont.IconFont;
import com.velbedex.jinri.module.exportedui.BaseActivity;
import com.velbedex.jinri.module.exportedui.SettingActivity;
import com.velbedex.jinri.module.exportedui.view.InputMethodEventView;
import com.velbedex.jinri.module.exportedui.view.PhoneNumberEditText;
import com.velbedex.jinri.module.exportedui.view.button.TimeButton;
import com.velbedex.jinri.module.h5.H5Launcher;
import com.velbedex.jinri.module.login.account.MainAccountStore;
import com.velbedex.jinri.module.login.account.UserInfoCache;
import com.velbedex.jinri.module.login.event.LoginResultEvent;
import com.velbedex.jinri.module.login.manager.LoginManager;
import com.velbedex.jinri.module.login.strategy.LoginStrategy;
import com.velbedex.jinri.module.login.strategy.PhoneLoginStrategy;
import com.velbedex.jinri.module.login.strategy.WeixinLoginPresenter;
import com.velbedex.jinri.module.login.model.UserInfo;
import com.velbedex.jinri.module.pojo.Item;
import com.velbedex.jinri.module.pojo.PhoneLoginResponse;
import com.velbedex.jinri.module.pojo.VerifyCodeResponse;
import com.velbedex.jinri.system.Application;
import com.velbedex.jinri.utils.DisplayUtils;
import com.velbedex.jinri.utils.c.StatusBarUtils;
import com.velbedex.jinri.utils.tips.TipsToast;
import com.velbedex.jinri.widget.TitleBar;
import com.velbedex.jinri.wxapi.share.WXApiManager;
import com.trello.rxlifecycle.android.ActivityEvent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.functions.Action1;

/**
 * 登录页面
 */
public class LoginActivity extends BaseActivity {
    /**
     * Public and static, so one value is shared by every instance and by other classes.
     */
    public static String sTitle = "";
    private Button loginButton;
    private EditText codeEditText;
    private Handler handler = new Handler();

    private String wording1;
    private String wording2;
    private ProgressDialog progressDialog;
    private RelativeLayout titleRoot;
    private TitleBar titleBar;
    private FrameLayout rootLayout;
    private InputMethodEventView inputMethodView;
    private LinearLayout guideWordingLayout;
    private View phoneLoginView;

    private TextView guideWordingFirst;

    /**
     * Read when the entrance animation ends, to decide whether the soft keyboard is shown on the
     * field that gets focus; resetLoginState and initViews set it to true.
     */
    private boolean shouldShowKeyboard;

    /**
     * Taken from the launching intent in onCreate, only when the intent carries those extras.
     */
    private Item newsShareItem;
    private int newsShareType;

    // 允许
    private IconFont allowBoxIcon;
    /**
     * Mirrors the agreement check icon; validateLoginInput refuses phone login while it is false.
     */
    private boolean agreementChecked = true;
    private TextView allowText;
    /**
     * Gates onBackPressed; set back to true whenever the soft keyboard hides.
     */
    private boolean backEnabled = true;

    private AnimationSet entranceAnimation;
    private GestureDetector gestureDetector;
    private boolean loginWithForbidState = false;

    private IconFont settingIcon;
    private boolean showFunctionZone = false;
    private boolean showLoginTips = true;
    private PhoneNumberEditText phoneNumberEditText;
    private ImageView accountCancelView;

    /**
     * Copied from the launching intent and handed back to the caller in the result intent under
     * the login_back key.
     */
    private int loginFrom;

    private LinearLayout ssoLoginWrapper;
    private IconFont wechatSsoIcon, qqSsoIcon, sinaSsoIcon;
    private boolean ssoLayoutShown = false;
    /**
     * Blocks a second wechat flow while one is running; the wechat error callback clears it again.
     */
    private boolean wechatLoginPending = false;

    private TimeButton sendCodeButton;

    // 是否只显示手机登录
    private boolean showPhoneLoginOnly = false;
    /**
     * Inverted and passed to setForceRelogin on every strategy that startLoginFlow creates;
     * onDestroy sets it back to true.
     */
    private boolean showPhoneLogin = true;

    /**
     * Handles both the send-code reply and the phone login reply; the isFinishing checks keep a
     * late reply from touching a screen that is closing.
     */
    private PhoneLoginStrategy.PhoneLoginCallback phoneLoginCallback = new PhoneLoginStrategy.PhoneLoginCallback() {
        @Override
        public void onVerifyCodeResult(VerifyCodeResponse response) {
            // A null response shows nothing; ret 0 gives a success toast, -1, -3 and -4 each give
            // their own error toast, and any other value falls back to the frequency message.
            if (response != null) {
                if (response.ret == 0) {
                    showToast(getString(R.string.login_phone_code_success_tips));
                } else if (response.ret == -1) {
                    showErrorToast(getString(R.string.login_phone_code_fail_tips));
                } else if (response.ret == -3) {
                    showErrorToast(getString(R.string.login_phone_day_freq_tips));
                } else if (response.ret == -4) {
                    showErrorToast(getString(R.string.login_phone_number_error));
                } else {
                    showErrorToast(getString(R.string.login_phone_freq_tips));
                }
            }
        }

        @Override
        public void onPhoneLoginResult(PhoneLoginResponse response) {
            // Re-enables the button the click handler disabled and hides the dialog before
            // choosing a toast, so the user can try again whatever the ret value.
            if (!isFinishing()) {
                loginButton.setEnabled(true);
                hideLoginProgress();
                if (response != null) {
                    // ret -1 goes through onLoginFailed with fail code 1, which gives the generic
                    // failure toast; -2 and -3 share the frequency message, -4 means the code
                    // expired, and the rest report a wrong code.
                    if (response.ret == -1) {
                        onLoginFailed(5, 1);
                    } else if (response.ret == -2 || response.ret == -3) {
                        showErrorToast(getString(R.string.login_phone_freq_tips));
                    } else if (response.ret == -4) {
                        showErrorToast(getString(R.string.login_phone_code_expire));
                    } else {
                        showErrorToast(getString(R.string.login_phone_code_error));
                    }
                }

            }
        }

        @Override
        public void onLoginSuccess(UserInfo userInfo) {
            // Code 5 in finishWithResult adds no user extra to the result intent.
            if (!isFinishing()) {
                finishWithResult(5, userInfo);
            }
        }

        @Override
        public void onLoginError(int errorType, String failMessage) {
            // Unlike onPhoneLoginResult, this path leaves progress hiding to onLoginFailed.
            if (!isFinishing()) {
                loginButton.setEnabled(true);
                onLoginFailed(5, errorType);
            }
        }
    };

    /**
     * Strategy 4 callback; on success the result intent carries no user object.
     */
    private LoginManager.LoginCallback sinaLoginCallback = new LoginManager.LoginCallback() {
        @Override
        public void onLoginSuccess(UserInfo userInfo) {
            if (!isFinishing()) {
                finishWithResult(4, userInfo);
            }
        }

        @Override
        public void onLoginError(int errorType, String errorMessage) {
            if (!isFinishing()) {
                onLoginFailed(4, errorType);
            }
        }
    };

    /**
     * Strategy 3 callback; startLoginFlow skips the progress dialog for code 3, and onLoggedIn
     * shows it once the sign-in step reports back.
     */
    private WeixinLoginPresenter.WeixinLoginView wechatLoginCallback = new WeixinLoginPresenter.WeixinLoginView() {
        @Override
        public void onLoggedIn() {
            showLoginProgress();
        }

        @Override
        public void onLoginSuccess(UserInfo userInfo) {
            if (!isFinishing()) {
                finishWithResult(3, userInfo);
            }
        }

        @Override
        public void onLoginError(int errorType, String errorMessage) {
            // Cleared before the isFinishing check so the flag resets even while the screen is
            // closing.
            wechatLoginPending = false;
            if (!isFinishing()) {
                onLoginFailed(3, errorType);
            }
        }
    };

    /**
     * Strategy 2 callback, also used by startLoginFlow for any unknown strategy code.
     */
    private LoginManager.LoginCallback qqLoginCallback = new LoginManager.LoginCallback() {
        @Override
        public void onLoginSuccess(UserInfo userInfo) {
            if (!isFinishing()) {
                finishWithResult(2, userInfo);
            }
        }

        @Override
        public void onLoginError(int errorType, String errorMessage) {
            if (!isFinishing()) {
                onLoginFailed(2, errorType);
            }
        }
    };
    private boolean showGuide;

    /**
     * Shorthand for launch with login tips shown and a from value of 0.
     */
    public static Observable<LoginResultEvent> launch(
            Context context, boolean showToast
    ) {
        return launch(context, showToast, true, 0);
    }

    /**
     * Returns a stream instead of a result code: callers subscribe to learn how login ended, for
     * example the cancel event posted from the back button or the title bar.
     */
    @SuppressWarnings("unchecked")
    public static Observable<LoginResultEvent> launch(
            Context context, boolean showToast, boolean showLoginTips, int from
    ) {
        // With no context nothing is started, and the caller gets one LoginResultEvent built with
        // -1 and 2 at once.
        if (context == null) {
            return Observable.just(new LoginResultEvent(LoginActivity.class, -1, 2));
        }
        Intent intent = new Intent(context, LoginActivity.class);
        // Starting an activity from a context that is not an Activity needs
        // FLAG_ACTIVITY_NEW_TASK, such as from the Application context.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // The toast uses the application context, so it works even when the given context is not
        // an Activity.
        if (showToast) {
            TipsToast.getInstance().showError(Application.getInstance().getString(R.string.string_token_out_of_date));
        }
        // These two extras are read back in onCreate; the is_show_tips one controls the success
        // toast in finishWithResult.
        intent.putExtra("com.velbedex.jinri.login_is_show_tips", showLoginTips);
        intent.putExtra("com.velbedex.jinri.login_from", from);
        context.startActivity(intent);
        // The returned stream is not filtered, so a subscriber gets every LoginResultEvent posted
        // to the bus, not only ones from this launch.
        return RxBus.getInstance()
                .toObservable(LoginResultEvent.class);
    }

    /**
     * Reads the launch extras, then builds views and listeners in a fixed order: initViews must
     * run before initSsoListeners and the status bar padding, since both use views it looks up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setSlidingDisabled(true);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_new);
        Intent intent = getIntent();
        // Each extra is read only when present, so fields keep their declared defaults for a
        // missing key, for example showPhoneLogin stays true.
        if (intent != null) {
            showFunctionZone = intent.getBooleanExtra("com.velbedex.jinri.login_show_function_zone", false);
            if (intent.hasExtra("com.velbedex.jinri.login_from")) {
                loginFrom = intent.getIntExtra("com.velbedex.jinri.login_from", 0);
            }
            if (intent.hasExtra("news_share_item")) {
                newsShareItem = intent.getParcelableExtra("news_share_item");
            }
            if (intent.hasExtra("news_share_type")) {
                newsShareType = intent.getIntExtra("news_share_type", 0);
            }
            if (intent.hasExtra("com.velbedex.jinri.login_with_forbid_state")) {
                loginWithForbidState = intent.getBooleanExtra("com.velbedex.jinri.login_with_forbid_state", false);
            }
            if (intent.hasExtra("com.velbedex.jinri.login_is_show_tips")) {
                showLoginTips = intent.getBooleanExtra("com.velbedex.jinri.login_is_show_tips", true);
            }
            if (intent.hasExtra("com.velbedex.jinri.show_phone_login_only")) {
                showPhoneLoginOnly = intent.getBooleanExtra("com.velbedex.jinri.show_phone_login_only", false);
            }
            if (intent.hasExtra("com.velbedex.jinri.show_phone_login")) {
                showPhoneLogin = intent.getBooleanExtra("com.velbedex.jinri.show_phone_login", true);
            }
            // These three extras are read without a hasExtra check; the wording strings are null
            // when missing.
            showGuide = intent.getBooleanExtra("showGuide", false);
            wording1 = intent.getStringExtra("wording1");
            wording2 = intent.getStringExtra("wording2");
        }
        // Subscribes before any view exists; the handler only needs the keyboard and exit methods,
        // both of which accept a missing phone view.
        observeLoginResult();
        initViews();
        initSsoListeners();
        initEntranceAnimation();
        initGestureDetector();
        // Starts each new screen with the wechat guard open.
        wechatLoginPending = false;


        // Needs rootLayout, which initViews assigns.
        StatusBarUtils.adjustViewPadding(rootLayout, this, 1);
    }

    /**
     * Listens on the bus for LoginResultEvent until the activity is destroyed, through
     * bindUntilEvent(ActivityEvent.DESTROY), so the subscription does not outlive the screen.
     */
    @SuppressWarnings("unchecked")
    private void observeLoginResult() {
        RxBus.getInstance().toObservable(LoginResultEvent.class).compose(bindUntilEvent(ActivityEvent.DESTROY)).subscribe(new Action1() {
            @Override
            public void call(Object event) {
                handleLoginResult((LoginResultEvent) event);
            }

            public void handleLoginResult(LoginResultEvent event) {
                // Only eventType 1 closes this screen; any other event type is ignored here.
                if (1 == event.eventType) {
                    hideKeyboard();
                    exitPreview();
                }

            }
        });
    }

    /**
     * Looks up the views, sets SSO visibility, fills the phone form and prepares the progress
     * dialog; the dialog must exist before any login starts, since show and hide call it.
     */
    private void initViews() {
        rootLayout = (FrameLayout) findViewById(R.id.login_activity_root);
        titleRoot = (RelativeLayout) findViewById(R.id.title_root);
        titleBar = (TitleBar) findViewById(R.id.login_title_bar);
        settingIcon = (IconFont) findViewById(R.id.login_setting);
        settingIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // isFastClick filters repeated taps so the settings screen is not opened twice.
                if (!DisplayUtils.isFastClick()) {
                    SettingActivity.start(LoginActivity.this, 0);
                }
            }
        });
        inputMethodView = (InputMethodEventView) findViewById(R.id.input_method_view);

        guideWordingLayout = (LinearLayout) findViewById(R.id.guide_wording);

        ssoLoginWrapper = (LinearLayout) findViewById(R.id.sso_login_wrapper);
        wechatSsoIcon = (IconFont) findViewById(R.id.wechat_sso);
        qqSsoIcon = (IconFont) findViewById(R.id.qq_sso);
        sinaSsoIcon = (IconFont) findViewById(R.id.sina_sso);

        guideWordingFirst = (TextView) findViewById(R.id.guide_wording_first);
        shouldShowKeyboard = true;

        // Must run after the three SSO icons and the wrapper are found above.
        updateSsoVisibility();

        // Builds the phone form on first call, so every later reference to the phone fields in
        // this class relies on this having run.
        resetLoginState();

        // Cancelable, so the user can dismiss it with back while a login is in flight.
        progressDialog = new ProgressDialog(this, R.style.ProgressBarDialog);
        progressDialog.setMessage("正在登录，请稍候…");
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(true);
    }

    /**
     * Puts the phone form back to its start state: empty code, the stored phone number if any,
     * focus on the first empty field, and a reset send-code button.
     */
    private void resetLoginState() {
        // Lazy setup: phoneLoginView stays null until initPhoneLoginView runs, and the update
        // methods below check it for that reason.
        if (phoneLoginView == null) {
            initPhoneLoginView();
        }
        codeEditText.setText("");
        phoneNumberEditText.setEnabled(true);
        codeEditText.setEnabled(true);
        // Fills the phone field from the last stored login phone, or clears it when none is
        // stored.
        String loginPhone = MainAccountStore.getLoginPhone();
        if (!TextUtils.isEmpty(loginPhone)) {
            phoneNumberEditText.setText(loginPhone);
        } else {
            phoneNumberEditText.setText("");
        }
        // Send-code is enabled only with a stored phone and no countdown running; for example an
        // empty store leaves it disabled until the user types.
        if (!TextUtils.isEmpty(loginPhone) && !sendCodeButton.isCounting()) {
            setSendCodeEnabled(true);
        } else {
            setSendCodeEnabled(false);
        }
        // With a phone already filled in, focus goes straight to the code field.
        if (phoneNumberEditText.getText().toString().trim().length() <= 0) {
            phoneNumberEditText.requestFocus();
        } else {
            codeEditText.requestFocus();
        }

        phoneLoginView.setVisibility(View.VISIBLE);
        // resetTimer is called after the checks above, so isCounting is read before the countdown
        // is reset.
        sendCodeButton.resetTimer();
        sendCodeButton.setText(getResources().getString(R.string.phone_login_send_code));
        shouldShowKeyboard = true;
    }

    /**
     * Finds the phone form views and wires all their listeners; called once, from resetLoginState.
     */
    private void initPhoneLoginView() {
        phoneLoginView = findViewById(R.id.login_wtlogin);

        phoneNumberEditText = (PhoneNumberEditText) phoneLoginView.findViewById(R.id.phone_number_et);
        codeEditText = (EditText) phoneLoginView.findViewById(R.id.code_et);
        loginButton = (Button) phoneLoginView.findViewById(R.id.btn_login);
        sendCodeButton = (TimeButton) phoneLoginView.findViewById(R.id.send_btn);
        // When the countdown ends, the button is re-enabled with the resend label if a phone is
        // typed, or disabled with the send label if the field is empty.
        sendCodeButton.setTimeButtonFinishListener(new TimeButton.TimeButtonFinishListener() {
            @Override
            public void onFinish() {
                // Tests the raw text, so a field holding only spaces still counts as filled here.
                if (TextUtils.isEmpty(phoneNumberEditText.getText().toString())) {
                    setSendCodeEnabled(false);
                    sendCodeButton.setText(getResources().getString(R.string.phone_login_send_code));
                } else {
                    setSendCodeEnabled(true);
                    sendCodeButton.setText(getResources().getString(R.string.phone_login_resend_code));
                }

            }
        });
        setCodeInputFocusable(true);
        int hintColor = getResources().getColor(R.color.setting_login_hint_text_color);
        phoneNumberEditText.setHintTextColor(hintColor);
        codeEditText.setHintTextColor(hintColor);
        int textColor = getResources().getColor(R.color.setting_login_text_color);
        phoneNumberEditText.setTextColor(textColor);
        codeEditText.setTextColor(textColor);
        loginButton.setTextColor(getResources().getColor(R.color.setting_btn_login_text_color));

        // The clear icon empties the phone field; the phone text watcher then disables the login
        // and send buttons.
        accountCancelView = (ImageView) phoneLoginView.findViewById(R.id.account_cancel);
        accountCancelView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                phoneNumberEditText.setText("");
                accountCancelView.setVisibility(View.GONE);
            }
        });

        phoneNumberEditText.setPadding(DisplayUtils.dp(15), DisplayUtils.dp(2), DisplayUtils.dp(15), DisplayUtils.dp(2));
        codeEditText.setPadding(DisplayUtils.dp(15), DisplayUtils.dp(2), DisplayUtils.dp(15), DisplayUtils.dp(2));

        // Sets the resend label on the TimeButton for use once a code has been sent.
        sendCodeButton.setmButtonTextAfter(getResources().getString(R.string.phone_login_resend_code));
        sendCodeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order: network first, then the phone length, then the request is
                // sent.
                if (!NetworkChecker.isNetworkAvailable(LoginActivity.this)) {
                    TipsToast.getInstance().showFailure("当前无网络");
                } else if (phoneNumberEditText == null || phoneNumberEditText.getText() == null || phoneNumberEditText.getText().length() != 13) {
                    showErrorToast("手机号格式不正确");
                } else {
                    PhoneLoginStrategy phoneLoginStrategy = new PhoneLoginStrategy();
                    phoneLoginStrategy.sendVerifyCode(phoneNumberEditText.getText().toString().replace(" ", ""), phoneLoginCallback);
                    // The countdown starts when the request is sent, before any reply, so a failed
                    // request still blocks resending until the countdown finishes.
                    sendCodeButton.startCountdown(60);
                }
            }
        });

        // onKeyboardShown does nothing; when the keyboard hides, back is allowed again and the
        // login button is re-checked.
        inputMethodView.setInputMethodChangeListener(new InputMethodEventView.InputMethodChangeListener() {
            @Override
            public void onKeyboardShown(int height) {
            }

            @Override
            public void onKeyboardHidden() {
                backEnabled = true;
                updateLoginButtonState();
            }
        });
        // Shared by both fields; losing focus re-checks the login button, and any focus change
        // updates the clear icon, which needs the phone field focused.
        OnFocusChangeListener focusChangeListener = new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    updateLoginButtonState();
                }
                updateAccountCancelVisibility();
            }
        };
        // Each phone edit re-checks the login button, the send-code button and the clear icon.
        TextWatcher phoneNumberTextWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateLoginButtonState();
                updateSendCodeState();
                updateAccountCancelVisibility();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };
        // Code edits only affect the login button, as the send-code state depends on the phone
        // field alone.
        TextWatcher codeTextWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateLoginButtonState();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };

        phoneNumberEditText.setOnFocusChangeListener(focusChangeListener);
        codeEditText.setOnFocusChangeListener(focusChangeListener);
        phoneNumberEditText.addTextChangedListener(phoneNumberTextWatcher);
        codeEditText.addTextChangedListener(codeTextWatcher);

        // The button is disabled before login starts and re-enabled by the phone callback on a
        // reply or error, which blocks double submits.
        loginButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!NetworkChecker.isNetworkAvailable(LoginActivity.this)) {
                    TipsToast.getInstance().showFailure("当前无网络");
                } else if (validateLoginInput()) {
                    hideKeyboard();
                    // Disabled only after validateLoginInput passes, so a failed check leaves the
                    // button usable.
                    loginButton.setEnabled(false);
                    startLoginFlow(5);
                }
            }
        });
        // Starts checked with the selected color; each tap flips agreementChecked and swaps the
        // icon color to match.
        allowBoxIcon = (IconFont) findViewById(R.id.login_allow_box);
        allowBoxIcon.setIconColor(getResources().getColor(R.color.select_text_color));
        agreementChecked = true;
        allowBoxIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (agreementChecked) {
                    agreementChecked = false;
                    allowBoxIcon.setIconColor(getResources().getColor(R.color.login_time_disable_color));
                } else {
                    agreementChecked = true;
                    allowBoxIcon.setIconColor(getResources().getColor(R.color.select_text_color));
                }
            }
        });
        // Tapping the agreement text opens the privacy page in the in-app H5 view, with its title
        // from resources.
        allowText = (TextView) findViewById(R.id.login_allow);
        allowText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String title = getResources().getString(R.string.privacy_agreement_title);
                H5Launcher.createWithUrl(LoginActivity.this, "http://www.appsite.example/privacy.html", title)
                        .launch();
            }
        });
    }

    /**
     * Decides which SSO icons show; since both enabled checks return true, the wrapper is always
     * shown and the qq icon always visible, while the wechat icon depends on isAuthSupported.
     */
    private void updateSsoVisibility() {
        // Wechat needs both the enabled check and support reported by WXApiManager.
        boolean wechatVisible = isWechatLoginEnabled() && WXApiManager.getInstance().isAuthSupported();
        boolean qqVisible = isQqLoginEnabled();
        // The block shows both icons first; the two checks below then hide any that are not
        // allowed.
        if (qqVisible || wechatVisible) {
            ssoLayoutShown = false;
            ssoLoginWrapper.setVisibility(View.VISIBLE);
            wechatSsoIcon.setVisibility(View.VISIBLE);
            qqSsoIcon.setVisibility(View.VISIBLE);

            onSsoVisible();
        }

        if (qqVisible) {
            qqSsoIcon.setVisibility(View.VISIBLE);
        } else {
            qqSsoIcon.setVisibility(View.GONE);
        }
        if (wechatVisible) {
            wechatSsoIcon.setVisibility(View.VISIBLE);
        } else {
            wechatSsoIcon.setVisibility(View.GONE);
        }

        // The sina icon is always hidden here, so its click listener only fires if something else
        // shows it.
        sinaSsoIcon.setVisibility(View.GONE);
        // Runs last so the margin pass sees the final visibility of each icon.
        adjustSsoMargins();
    }

    private void onSsoVisible() {

    }

    /**
     * Both enabled checks return true, so they never hide an icon on their own.
     */
    private boolean isWechatLoginEnabled() {
        return true;
    }

    private boolean isQqLoginEnabled() {
        return true;
    }

    /**
     * Wires each SSO icon to its strategy code and the title bar back button to the cancel path.
     */
    private void initSsoListeners() {
        qqSsoIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoginFlow(2);
            }
        });
        wechatSsoIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set before starting, so repeated taps launch only one wechat flow. This flag is
                // cleared in onCreate and when the flow ends in an error or a cancel.
                if (!wechatLoginPending) {
                    wechatLoginPending = true;
                    startLoginFlow(3);
                }
            }
        });
        sinaSsoIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoginFlow(4);
            }
        });

        // Does the same as onBackPressed, but without the backEnabled check.
        titleBar.setOnLeftBtnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
                // The cancel event is posted before exitPreview so bus subscribers, including the
                // launch caller, learn of it.
                LoginResultEvent event = new LoginResultEvent(getClass(), -1, 5);
                RxBus.getInstance().post(event);
                exitPreview();
            }
        });
    }


    /**
     * Creates the strategy for the code, registers it with LoginManager so onActivityResult can
     * reach it, then starts login with the matching callback.
     */
    private void startLoginFlow(int loginStrategy) {
        // Wechat shows progress later, in onLoggedIn, so the dialog is not up while the other app
        // is open.
        if (loginStrategy != 3) {
            showLoginProgress();
        }
        LoginStrategy loginStrategyProvider = LoginStrategy.createStrategy(loginStrategy);
        LoginManager.getInstance().setProvider(loginStrategyProvider);
        // setForceRelogin gets the inverse of showPhoneLogin, true only when the launch intent set
        // show_phone_login to false.
        loginStrategyProvider.setForceRelogin(!showPhoneLogin);

        // Codes 2, 3, 4 and 5 pick their callback; any other code falls to default and logs in
        // with the qq callback.
        switch (loginStrategy) {
            case 2:
                // setDoWhat(0) is called on the qq cache before each qq login.
                UserInfoCache.QQUserInfoCache.getInstance().setDoWhat(0);
                LoginManager.getInstance().login(this, qqLoginCallback);
                break;
            case 3:
                LoginManager.getInstance().login(this, wechatLoginCallback);
                break;
            case 4:
                LoginManager.getInstance().login(this, sinaLoginCallback);
                break;
            case 5:
                // The phone number is stripped of spaces, matching what the send-code request
                // uses.
                String phoneNumber = phoneNumberEditText.getText().toString().replace(" ", "");
                String code = codeEditText.getText().toString();
                ((PhoneLoginStrategy) loginStrategyProvider).setVerifyCode(code);
                ((PhoneLoginStrategy) loginStrategyProvider).setPhoneNumber(phoneNumberEditText.getText().toString().replace(" ", ""));
                // Requires the strategy from createStrategy(5) to be a PhoneLoginStrategy, since
                // the cast above fails otherwise.
                LoginManager.getInstance().login(this, phoneLoginCallback);
                break;
            default:
                LoginManager.getInstance().login(this, qqLoginCallback);
        }

    }

    /**
     * Enables login when the trimmed phone text and the code are both non-empty; the length and
     * agreement rules are checked only on click, in validateLoginInput.
     */
    private void updateLoginButtonState() {
        if (phoneLoginView != null) {
            // A code of just spaces counts as filled, since the code text is not trimmed.
            if (phoneNumberEditText.getText().toString().trim().length() > 0 &&
                    codeEditText.getText().toString().length() > 0) {
                loginButton.setEnabled(true);
            } else {
                loginButton.setEnabled(false);
            }
        }
    }

    /**
     * While a countdown runs, the button stays disabled and its label is left to the countdown.
     */
    private void updateSendCodeState() {
        if (phoneLoginView != null) {
            if (phoneNumberEditText.getText().toString().trim().length() > 0 && !sendCodeButton.isCounting()) {
                setSendCodeEnabled(true);
            } else {
                setSendCodeEnabled(false);
                // The send label is restored only outside a countdown, so clearing the phone
                // mid-countdown does not overwrite the counter text.
                if (!sendCodeButton.isCounting()) {
                    sendCodeButton.setText(getString(R.string.phone_login_send_code));
                }
            }
        }
    }

    /**
     * Pairs the enabled state with its text color so both always change together.
     */
    protected void setSendCodeEnabled(boolean enabled) {
        sendCodeButton.setEnabled(enabled);
        if (enabled) {
            sendCodeButton.setTextColor(getResources().getColor(R.color.select_text_color));
        } else {
            sendCodeButton.setTextColor(getResources().getColor(R.color.login_time_disable_color));
        }
    }

    /**
     * Empty or null messages are skipped, so a missing string shows no toast.
     */
    private void showErrorToast(String msg) {
        if (!TextUtils.isEmpty(msg)) {
            TipsToast.getInstance().showFailure(msg);
        }
    }

    private void showToast(String msg) {
        if (!TextUtils.isEmpty(msg)) {
            TipsToast.getInstance().showSuccess(msg);
        }
    }

    /**
     * Checks network, phone length, code and agreement in that order and stops at the first
     * failure, putting focus on the field at fault.
     */
    private boolean validateLoginInput() {
        if (!NetStatusReceiver.isNetworkAvailable()) {
            TipsToast.getInstance().showFailure(getResources().getString(R.string.string_http_data_nonet));
            return false;
        } else if (phoneNumberEditText.getText().toString().trim().length() != 13) {
            phoneNumberEditText.requestFocus();
            TipsToast.getInstance().showFailure("手机号格式不正确");
            return false;
        } else if (codeEditText.getText().toString().length() <= 0) {
            codeEditText.requestFocus();
            TipsToast.getInstance().showFailure("请输入验证码");
            return false;
        }
        // Checked last, so field errors are reported before the agreement prompt.
        if (!agreementChecked) {
            TipsToast.getInstance().showFailure("请同意用户协议和隐私协议");
            return false;
        }
        return true;
    }

    /**
     * Shows the keyboard through the Application helper instead of the activity's own input
     * manager.
     */
    private void showKeyboard(EditText editText) {
        Application.getInstance().showKeyboard(editText);
    }

    /**
     * Hides the keyboard for both field window tokens; does nothing before the phone form is
     * built.
     */
    private void hideKeyboard() {
        if (phoneLoginView != null) {
            Application.getInstance().hideKeyboard(phoneNumberEditText.getWindowToken());
            Application.getInstance().hideKeyboard(codeEditText.getWindowToken());
        }
    }

    /**
     * Builds a 400 ms entrance that slides the view up from 80% of its own height below its place
     * while fading from 0 to 1; fill-after is false, so the view does not keep the final animated
     * state.
     */
    private void initEntranceAnimation() {
        entranceAnimation = new AnimationSet(true);
        TranslateAnimation translateAnimation = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 0
                , TranslateAnimation.RELATIVE_TO_SELF, 0.8f, TranslateAnimation.RELATIVE_TO_SELF, 0);
        translateAnimation.setDuration(400);
        AlphaAnimation aa = new AlphaAnimation(0f, 1f);
        aa.setDuration(400);
        entranceAnimation.setFillAfter(false);
        entranceAnimation.addAnimation(translateAnimation);
        entranceAnimation.addAnimation(aa);
        entranceAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // Refills the form when the animation starts, like resetLoginState, but never
                // disables send-code here.
                String loginPhone = MainAccountStore.getLoginPhone();
                codeEditText.setText("");
                if (!TextUtils.isEmpty(loginPhone)) {
                    phoneNumberEditText.setText(loginPhone);
                } else {
                    phoneNumberEditText.setText("");
                }
                // Send-code is turned on only when a stored phone exists and no countdown runs;
                // otherwise its state is left as it was.
                if (!TextUtils.isEmpty(loginPhone) && !sendCodeButton.isCounting()) {
                    setSendCodeEnabled(true);
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // At the end, focus goes to the phone field if empty, else to the code field, and
                // the keyboard opens there only if shouldShowKeyboard is set.
                if (phoneNumberEditText.getText().toString().trim().length() <= 0) {
                    phoneNumberEditText.requestFocus();
                    if (shouldShowKeyboard) {
                        showKeyboard(phoneNumberEditText);
                    }
                } else {
                    codeEditText.requestFocus();
                    if (shouldShowKeyboard) {
                        showKeyboard(codeEditText);
                    }
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * Builds the gesture detector that dispatchTouchEvent feeds with every touch.
     */
    private void initGestureDetector() {
        gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Starts as true and stays true unless the fling passes all three checks or an
                // event is missing.
                boolean disabled = true;
                if (e1 != null && e2 != null) {
                    // 横向位移过大、纵向速度过小或上滑过多时直接消费
                    if (!(Math.abs(e1.getRawX() - e2.getRawX()) > 250) && !(Math.abs(velocityY) < 80) && !(e1.getRawY() - e2.getRawY() > 150)) {
                        // Example: a fling starting at raw y 900 and ending at 700 moves up 200,
                        // more than 150, so it returns true without calling super.
                        disabled = super.onFling(e1, e2, velocityX, velocityY);
                    }
                } else {
                    disabled = false;
                }
                return disabled;
            }
        });
    }

    /**
     * Every touch first goes to the gesture detector, but its result is not used, so the touch
     * always carries on to super.dispatchTouchEvent.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent motionevent) {
        if (gestureDetector != null) {
            gestureDetector.onTouchEvent(motionevent);
        }
        return super.dispatchTouchEvent(motionevent);
    }

    @Override
    public void onBackPressed() {
        hideKeyboard();
        // While backEnabled is false, back only hides the keyboard and the screen stays; the exit
        // goes through exitPreview, not super.onBackPressed.
        if (backEnabled) {
            LoginResultEvent event = new LoginResultEvent(getClass(), -1, 5);
            RxBus.getInstance().post(event);
            exitPreview();
        }
    }

    /**
     * Delegates to the base exit; the phone field check has no effect.
     */
    @Override
    public void exitPreview() {
        if (phoneNumberEditText != null) {
        }
        super.exitPreview();
    }

    /**
     * Request codes 1201 and 1202 get progress cleanup here; every result is then passed to the
     * strategy registered in LoginManager.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancel hides progress and queues a cancel toast; any other non-OK result only hides
        // progress, and RESULT_OK leaves the dialog for the login callback.
        if (1201 == requestCode || 1202 == requestCode) {
            if (resultCode == Activity.RESULT_CANCELED) {
                hideLoginProgress();

                // Posting with a zero delay runs the toast after the current message on the main
                // thread.
                titleBar.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showErrorToast("取消登录");
                    }
                }, 0);
            } else if (resultCode != Activity.RESULT_OK) {
                hideLoginProgress();
            }
        }
        // The provider is the one startLoginFlow registered last; with none set, the result goes
        // only to super.
        LoginStrategy loginStrategyProvider = LoginManager.getInstance().getProvider();
        if (loginStrategyProvider != null) {
            loginStrategyProvider.onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Hides the dialog before super.onDestroy so it is not left attached to a window that is going
     * away.
     */
    @Override
    protected void onDestroy() {
        hideLoginProgress();
        super.onDestroy();
        // Dropping these callback references after destroy lets a late strategy reply find no
        // callback here.
        qqLoginCallback = null;
        wechatLoginCallback = null;
        phoneLoginCallback = null;
        showPhoneLogin = true;
        // Null until the phone form is built; resetting stops a countdown left running.
        if (sendCodeButton != null) {
            sendCodeButton.resetTimer();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    public static void resetStaticState() {
    }

    /**
     * Enter slides the screen down into place with no animation on the old screen; exit below uses
     * the matching push-down-out.
     */
    @Override
    protected void applyEnterTransition() {
        overridePendingTransition(R.anim.push_down_in, R.anim.none);
    }

    @Override
    protected void applyExitTransition() {
        overridePendingTransition(R.anim.none, R.anim.push_down_out);
    }

    /**
     * Builds the OK result for the caller, shows the success toast if allowed, records the login
     * source, then exits; setResult is called before exitPreview.
     */
    private void finishWithResult(int strategyCode, UserInfo userInfo) {
        Intent intent = new Intent();
        // Code 2 returns the user object, code 3 a fixed success marker string, and codes 4 and 5
        // no login extra.
        switch (strategyCode) {
            case 2:
                intent.putExtra("login_success_back_user_key", userInfo);
                break;
            case 3:
                intent.putExtra("login_success_back_weixin_key", "weixinsuccess");
                break;
        }
        // loginFrom is always returned, 0 when the launch intent did not set it.
        intent.putExtra("com.velbedex.jinri.login_back", loginFrom);
        // Any return_params passed in at launch are handed back unchanged in the result.
        Serializable returnParams = getIntent().getSerializableExtra("return_params");
        if (returnParams != null) {
            intent.putExtra("return_params", returnParams);
        }
        setResult(Activity.RESULT_OK, intent);

        // showLoginTips comes from the is_show_tips extra, true when absent.
        if (showLoginTips) {
            TipsToast.getInstance().showSuccess("登录成功");
        }
        // Records "2" as the login source for every strategy code.
        MainAccountStore.setLoginFrom("2");
        exitPreview();
    }

    /**
     * Fail code 2 is shown as a user cancel; every other code gets the generic retry toast, and
     * progress is hidden either way.
     */
    private void onLoginFailed(int loginStrategy, int failCode) {
        if (failCode == 2) {
            TipsToast.getInstance().showFailure("用户取消登录");
        } else {
            TipsToast.getInstance().showError("登录失败\n请重试");
        }
        hideLoginProgress();
    }

    /**
     * Any exception from show is swallowed, so the screen stays up if the dialog cannot be shown.
     */
    private void showLoginProgress() {
        try {
            progressDialog.show();
        } catch (Exception e) {

        }
    }

    /**
     * Dismiss errors are swallowed the same way, so it can be called even when the dialog is not
     * showing.
     */
    private void hideLoginProgress() {
        try {
            progressDialog.dismiss();
        } catch (Exception e) {
        }
    }

    /**
     * Spaces the visible SSO icons across the screen once layout gives them a width; the listener
     * removes itself on its first call, so the pass runs once per call to this method.
     */
    private void adjustSsoMargins() {
        ssoLoginWrapper.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // remove the listener
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    // removeOnGlobalLayoutListener exists from API 16; older versions use the
                    // deprecated removeGlobalOnLayoutListener.
                    ssoLoginWrapper.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    //noinspection deprecation
                    ssoLoginWrapper.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }

                // Only children that are VISIBLE count, so icons hidden in updateSsoVisibility
                // take no space.
                int childCount = ssoLoginWrapper.getChildCount();
                List<View> visibleChildren = new ArrayList<>(childCount);
                for (int i = 0; i < childCount; i++) {
                    View child = ssoLoginWrapper.getChildAt(i);
                    if (child.getVisibility() == View.VISIBLE) {
                        visibleChildren.add(child);
                    }
                }
                int visibleCount = visibleChildren.size();
                // With nothing visible the margins are left as they are.
                if (visibleCount == 0) {
                    return;
                }
                // A single icon gets all margins cleared, so it sits where the wrapper's own
                // layout puts it.
                if (visibleCount == 1) {
                    View view0 = visibleChildren.get(0);
                    ViewGroup.MarginLayoutParams params0 = (ViewGroup.MarginLayoutParams) view0.getLayoutParams();
                    params0.setMargins(0, 0, 0, 0);
                    ssoLoginWrapper.requestLayout();
                    return;
                }

                // Example: screen width 1080, two visible icons, first icon 120 wide: 1080 / 3 =
                // 360 by integer division, minus 120 gives a left margin of 240.
                int w = DisplayUtils.screenWidth() / (visibleCount + 1) - visibleChildren.get(0).getWidth();
                // The first visible icon keeps its margin; only the ones after it get the computed
                // left margin.
                for (int i = 1; i < visibleCount; i++) {
                    View view = visibleChildren.get(i);
                    ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
                    params.setMargins(w, 0, 0, 0);
                }
                ssoLoginWrapper.requestLayout();
            }
        });
    }

    /**
     * Sets focusable, focusable-in-touch and clickable together on the code field; does nothing
     * before the phone form exists.
     */
    private void setCodeInputFocusable(boolean focusable) {
        if (phoneLoginView != null) {
            codeEditText.setFocusable(focusable);
            codeEditText.setFocusableInTouchMode(focusable);
            codeEditText.setClickable(focusable);
        }
    }

    private void updateAccountCancelVisibility() {
        if (phoneLoginView != null) {
            // The clear icon shows only while the phone field has focus and holds non-space text.
            if (phoneNumberEditText.getText().toString().trim().length() > 0 && phoneNumberEditText.isFocused()) {
                accountCancelView.setVisibility(View.VISIBLE);
            } else {
                accountCancelView.setVisibility(View.GONE);
            }
        }
    }

}
