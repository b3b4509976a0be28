/*
 * Static helpers for share screens: result toasts handed to the application's task queue, saving
 * and loading share data as a serialized string in MainAccountStore, and posting share result
 * events on RxBus.
 */
package com.velbedex.jinri.module.share.helper;

import android.app.Activity;

import com.velbedex.jinri.R;
import com.velbedex.jinri.common.rx.RxBus;
import com.velbedex.jinri.module.login.account.MainAccountStore;
import com.velbedex.jinri.module.share.model.ShareData;
import com.velbedex.jinri.module.share.model.ShareTypeBinding;
import com.velbedex.jinri.system.Application;
import com.velbedex.jinri.utils.FileUtils;
import com.velbedex.jinri.utils.tips.TipsToast;
import com.velbedex.jinri.wxapi.share.WXApiManager;

/**
 * 分享中通用的一些方法
 */
public class ShareHelper {

    /**
     * 分享平台选择对话框（空实现）
     */
    public static void showShareDialog(Activity activity, int dataType) {
    }

    /**
     * 显示分享取消信息
     */
    public static void showCancelToast() {
        // The text is resolved on the calling thread; only the toast display is handed to
        // Application.postTask.
        final String text = Application.getInstance().getResources().getString(R.string.share_cancel);
        Application.getInstance().postTask(new Runnable() {
            @Override
            public void run() {
                TipsToast.getInstance().showHappy(text);
            }
        });
    }

    /**
     * 显示分享错误信息
     */
    public static void showErrorToast() {
        final String text = Application.getInstance().getResources().getString(R.string.share_error);
        Application.getInstance().postTask(new Runnable() {
            @Override
            public void run() {
                TipsToast.getInstance().showHappy(text);
            }
        });
    }

    /**
     * 显示分享成功提示信息
     */
    public static void showSuccessToast() {
        final String text = Application.getInstance().getResources().getString(R.string.share_success);
        Application.getInstance().postTask(new Runnable() {
            @Override
            public void run() {
                TipsToast.getInstance().showHappy(text);
            }
        });
    }

    /**
     * 微信sdk是否已注册
     */
    public static boolean isWxApiRegistered() {
        return WXApiManager.getInstance().isWeixinInstalled();
    }

    /**
     * 保存分享的信息
     */
    public static boolean saveShareData(Object object) {
        // If serialization or storing throws, the trace is printed and false is returned.
        try {
            String objectData = FileUtils.serializeToString(object);
            MainAccountStore.setLoginShareData(objectData);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static ShareData loadShareData() {
        try {
            // Any failure, including a stored object that is not a ShareData, returns null instead
            // of throwing.
            Object obj = FileUtils.deserializeFromString(MainAccountStore.getLoginShareData());
            return (ShareData) obj;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 在App内发送分享结果事件
     */
    public static void postShareEvent(int source, int result) {
        // The first field is always null here; for example the Weibo activity posts source 3 with
        // result 1 on success.
        ShareTypeBinding binding = new ShareTypeBinding(null, source, result);
        RxBus.getInstance().post(binding);
    }
}
