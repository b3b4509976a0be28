/*
 * Builds a logout dialog with confirm and cancel buttons and returns it unshown, so the caller
 * must call show. Confirming shows a success toast, calls refreshProvider on the login manager,
 * then calls the listener's onConfirm. Cancelling only calls onCancel.
 */
package com.velbedex.jinri.module.user.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.velbedex.jinri.R;
import com.velbedex.jinri.module.login.manager.LoginManager;
import com.velbedex.jinri.utils.tips.TipsToast;

public class LogoutDialog {
    public interface LogoutListener {
        void onConfirm();

        void onCancel();
    }

    public static AlertDialog create(final Context context, final LogoutListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.Common_Dialog);
        AlertDialog dialog = builder.setTitle(context.getResources().getString(R.string.account_management))
                .setMessage(context.getResources().getString(R.string.are_you_sure_logout_chuan_yue))
                .setPositiveButton(context.getResources().getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The toast and the provider refresh happen first, so onConfirm runs only
                        // after refreshProvider has returned.
                        TipsToast.getInstance().showSuccess(context.getResources().getString(R.string.dialog_logout_success));
                        LoginManager.getInstance().refreshProvider();
                        // listener is not checked for null, so callers must pass one.
                        listener.onConfirm();
                    }
                }).setNegativeButton(context.getResources().getString(R.string.dialog_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onCancel();
                    }
                }).create();
        return dialog;
    }
}
