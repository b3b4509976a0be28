/*
 * Shows the about page: a version line, buttons that open the privacy and license pages through
 * H5Launcher, and two hidden logo gestures. A long press copies the device IMEI to the clipboard.
 * Four quick taps open a report dialog, which flushes LogWriter and then either starts
 * WXEntryLauncher's entry activity or, after UploadLogger.uploadLogs reports back, sends the
 * compressed log file, renamed with a timestamp, to an external component. A progress bar covers
 * both share paths; a ShareTypeBinding event on RxBus, or the upload callbacks, hide it again.
 */
package com.velbedex.jinri.module.exportedui;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velbedex.jinri.R;
import com.velbedex.jinri.common.rx.RxBus;
import com.velbedex.jinri.log.UploadLogger;
import com.velbedex.jinri.module.config.AppVersion;
import com.velbedex.jinri.module.h5.H5Launcher;
import com.velbedex.jinri.module.share.model.ShareTypeBinding;
import com.velbedex.jinri.startup.StartupListener;
import com.velbedex.jinri.system.Application;
import com.velbedex.jinri.system.DeviceInfo;
import com.velbedex.jinri.utils.DisplayUtils;
import com.velbedex.jinri.utils.c.StatusBarUtils;
import com.velbedex.jinri.utils.io.StoragePaths;
import com.velbedex.jinri.utils.tips.TipsToast;
import com.velbedex.jinri.widget.TitleBar;
import com.velbedex.jinri.wxapi.WXEntryLauncher;
import com.trello.rxlifecycle.android.ActivityEvent;
import com.vendor.sdk.log.LogWriter;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;

import okio.BufferedSource;
import okio.Okio;
import rx.functions.Action1;

public class AboutActivity extends BaseActivity implements View.OnClickListener {
    private RelativeLayout aboutPage = null;
    private Button privacyButton = null;
    private Button licenseButton = null;
    private ImageView logoView = null;
    private TextView versionText = null;
    /**
     * Holds the channel name from DisplayUtils.getChannelName(), which is appended to the version
     * line.
     */
    private String gitRevision = null;

    private TitleBar titleBar;
    /**
     * While true, the back key is passed to the base class instead of exiting.
     */
    private boolean locked = false;
    private View maskView2;

    /**
     * Holds the activity only weakly; see MainHandler.
     */
    private Handler handler = new MainHandler(this);
    /**
     * Shown when a share starts; hidden by the share-result subscription or by the upload
     * callbacks.
     */
    private ProgressBar progressBar;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        onError3();
        setListeners();
    }


    /**
     * Binds the views and fills in the version line.
     */
    private void onError3() {
        titleBar = (TitleBar) findViewById(R.id.about_title);
        titleBar.hideRightBtn();
        maskView2 = findViewById(R.id.mask_view);

        aboutPage = (RelativeLayout) findViewById(R.id.about_page);
        logoView = (ImageView) findViewById(R.id.about_logo);
        privacyButton = (Button) findViewById(R.id.btn_privacy);
        licenseButton = (Button) findViewById(R.id.btn_license);
        versionText = (TextView) findViewById(R.id.about_app_version);
        progressBar = (ProgressBar) findViewById(R.id.pb);

        gitRevision = DisplayUtils.getChannelName();
        final StringBuilder builder = new StringBuilder();
        // For example, VERSION_NAME "1.0", a git.ini line "Last Change Rev : 42" and channel "abc"
        // give "1.0:42_abc". The channel part is left off when it is null.
        builder.append(AppVersion.VERSION_NAME).append(":").append(readGitRevision());
        if(gitRevision != null) {
            builder.append("_" + gitRevision);
        }

        versionText.setText("版本号 : " + builder.toString());

        // Starts the tap timer when the page opens, so the first logo tap is timed against this
        // moment.
        lastClickTime = System.currentTimeMillis();

        StatusBarUtils.adjustViewPadding(titleBar, this, 0);

    }
    /**
     * Listens for ShareTypeBinding events until the activity is destroyed; each event hides the
     * progress bar that shareToWeixin shows.
     */
    private void subscribeToShareResult() {
        Action1 action1 = new Action1() {
            @Override
            public void call(Object o) {
                onShareResult((ShareTypeBinding)o);
            }
            public void onShareResult(ShareTypeBinding binding) {
                int type = binding.type;
                progressBar.setVisibility(View.GONE);
            }

        };
        // bindUntilEvent(DESTROY) ends the subscription, so the bus stops calling into a destroyed
        // activity.
        RxBus.getInstance()
                .toObservable(ShareTypeBinding.class)
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(action1);
    }
    /**
     * Reads the first line of the git.ini asset and drops its "Last Change Rev : " prefix. An
     * IOException leaves the result as the initial empty string, and try-with-resources closes the
     * source either way.
     */
    private String readGitRevision() {
        String assign = "";
        try (BufferedSource source = Okio.buffer(Okio.source(getBaseContext().getAssets().open("git.ini")))) {
            assign = source.readUtf8Line();
            assign = assign.replace("Last Change Rev : ", "");
        } catch (IOException e) {
            e.printStackTrace();
        }
        return assign;
    }
    protected void showReportDialog() {
        String[] items = {"发送给微信", "发送给QQ"};
        AlertDialog.Builder builder = new AlertDialog.Builder(this,R.style.Common_Dialog);
        builder.setTitle("上报").setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Flushes LogWriter before either share, but only once
                // Application.imagePipelineReady is true.
                if(com.velbedex.jinri.system.Application.imagePipelineReady) {
                    LogWriter.getInstance().flush();
                }
                // Item index 0 starts shareToWeixin and index 1 starts shareToQQ, in the order of
                // the items array.
                switch (which) {
                    case 0:
                        shareToWeixin();
                        break;
                    case 1:
                        shareToQQ();
                        break;
                    default:
                        break;
                }
            }
        }).show();

    }
    private void setListeners() {
        // Both the title bar's left button and the back key leave through exitPreview().
        titleBar.setOnLeftBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitPreview();
            }
        });
        titleBar.setOnRightBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        
        privacyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	String u = AboutActivity.this.getResources().getString(R.string.privacy_agreement_title);
    	    	H5Launcher.createWithUrl(AboutActivity.this, "http://www.appsite.example/app/privacy.html", u).launch();
            }
        });
        
        licenseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String u = AboutActivity.this.getResources().getString(R.string.license_agreement);
                H5Launcher.createWithUrl(AboutActivity.this, "http://www.appsite.example/app/contract.html", u).launch();
            }
        });

        // Returning true consumes the long press, so the tap counter below does not also count it.
        logoView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                String imei = DeviceInfo.getImei();
                // Only a non-empty IMEI is copied; a null or empty one shows the failure toast.
                if(imei != null && imei.length() > 0) {
                    clipboard.setText(imei);
                    TipsToast.getInstance().showSuccess("复制手机IMEI成功");
                }else{
                    TipsToast.getInstance().showFailure("复制手机IMEI失败");
                }
                return true;
            }
        });

        logoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentClickTime = System.currentTimeMillis();
                // Taps at most 800 ms apart add to clickCount, and a slower tap resets it to 0.
                // Taps at 100, 300, 500 and 700 ms after the page opens count 1 to 4, and the
                // fourth opens the dialog. A fifth quick tap makes 5 and opens nothing until a
                // slow tap resets the count.
                if(currentClickTime - lastClickTime <= 800) {
                    clickCount  ++;
                    if(clickCount == 4) {
                        showReportDialog();
                    }
                }else {
                    clickCount = 0;
                }
                // Updated on every tap, so each gap is measured from the previous tap.
                lastClickTime = currentClickTime;
            }
        });
        subscribeToShareResult();

    }
    private long lastClickTime;
    private long currentClickTime;
    /**
     * Static, so the count is shared across instances and carries over when the page is reopened.
     */
    private static int clickCount = 0;

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {

    }



    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean result = true;
        // Back exits unless locked, and the menu key is swallowed by returning true. Every other
        // key, and back while locked, goes to super.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && !locked) {
            exitPreview();
        } else if (keyCode != KeyEvent.KEYCODE_MENU) {
            result = super.onKeyUp(keyCode, event);
        }
        return result;
    }

    /**
     * Static with a weak reference, so queued messages do not keep a finished AboutActivity alive.
     */
    private static final class MainHandler extends Handler {
        private WeakReference<AboutActivity> activityRef;

        public MainHandler(AboutActivity activity) {
            if (activity != null) {
                activityRef = new WeakReference<AboutActivity>(activity);
            }
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // activityRef stays null when the handler is built with null, and the activity may
            // already have been collected; either way the message is dropped.
            if (activityRef == null) {
                return;
            }
            AboutActivity theActivity = activityRef.get();
            if (theActivity == null) {
                return;
            }
            switch (msg.what) {
                // Message 11 makes the title bar's right button clickable again; other codes are
                // ignored.
                case 11:
                    theActivity.titleBar.getRightBtn().setClickable(true);
                    break;
                default:
                    break;
            }
        }


    }


    /**
     * 发送给微信 API
     */
    private void shareToWeixin() {
        // The bar stays visible until a ShareTypeBinding event arrives through
        // subscribeToShareResult().
        progressBar.setVisibility(View.VISIBLE);
        Intent shareIntent = new Intent();
        shareIntent.setClass(this, WXEntryLauncher.getEntryActivity());
        shareIntent.putExtra("velbedex_do_something_with_weixin", 4096);
        startActivity(shareIntent);
    }

    private void shareToQQ() {
        // The toasts treat status 1 as not installed and 3 as a version without share support;
        // only status 2 goes on to upload, and any other value does nothing.
        int status = QQShareActivity.getMobileQQStatus();
        switch(status) {
            case 1:
                TipsToast.getInstance().showHappy("对不起，您尚未安装手机QQ");
                return;
            case 2:
                progressBar.setVisibility(View.VISIBLE);
                UploadLogger.uploadLogs(new StartupListener() {
                    @Override
                    public void onEvent(int type, Object result) {

                        // On a successful upload, renames the compressed log file with a timestamp
                        // and sends it in an ACTION_SEND intent aimed at a fixed component.
                        final File compressFile = new File(StoragePaths.COMPRESS_LOG_FILE);
                        File newCompressFile = renameWithTimestamp(compressFile);
                        Intent share = new Intent(Intent.ACTION_SEND);
                        ComponentName cmp = new ComponentName("com.tencent.mobileqq",
                                "com.tencent.mobileqq.activity.JumpActivity");
                        share.setComponent(cmp);

                        // When the rename fails or the file is missing, the intent is sent without
                        // EXTRA_STREAM.
                        if (newCompressFile != null) {
                            share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(newCompressFile));
                        }
                        share.setType("*/*");
                        startActivity(share);
                        // The bar is hidden through Application.postTask rather than directly from
                        // this callback.
                        Application.getInstance().postTask(new Runnable() {
                            @Override
                            public void run() {

                                progressBar.setVisibility(View.GONE);
                            }
                        });

                    }

                    @Override
                    public void onError(int code, Object result) {
                        Application.getInstance().postTask(new Runnable() {
                            @Override
                            public void run() {
                                progressBar.setVisibility(View.GONE);
                            }
                        });
                        // Code 2 means there are no logs to share; 0 and any other code show the
                        // compression-failure toast.
                        switch(code) {
                            case 2:
                                TipsToast.getInstance().showFailure("无日志可共享");
                                break;
                            case 0:
                                TipsToast.getInstance().showError("log文件压缩失败");
                                break;
                            default:
                                TipsToast.getInstance().showError("log文件压缩失败");
                                break;
                        }
                    }
                });
                break;
            case 3:
                TipsToast.getInstance().showHappy("您当前版本手机QQ暂不支持分享\n请您升级您的手机QQ");
                return;
        }
    }

    /**
     * Returns null when the source is null, missing, or the rename throws or fails.
     */
    private File renameWithTimestamp(File orign) {
        File file = null;
        if(orign != null && orign.exists()) {
            try {
                SimpleDateFormat simpledateformat = new SimpleDateFormat("yyyy-MM-dd-HH.mm.ss");
                // The new name is "jinrizuijia-" plus the current time in yyyy-MM-dd-HH.mm.ss
                // form, in the same directory and without an extension, so two renames within the
                // same second target the same name.
                file = new File(orign.getParentFile().getAbsolutePath() + File.separator + "jinrizuijia-" + simpledateformat.format(new Date()));
                if (!orign.renameTo(file)) {
                    file = null;
                }
            }catch(Exception e) {
                e.printStackTrace();
                file = null;
            }
        }

        return file;
    }
}
