/*
 * Drives the user-facing steps of a permission request, keyed by a registry id: a rationale dialog
 * before asking, a settings dialog after a denial, and a success or error toast. Every text comes
 * from PermissionItem's static lookups, which return an empty string for an unknown id. An empty
 * text makes each method skip its UI, except the rationale step, which goes straight to the
 * positive listener instead.
 */
package com.velbedex.jinri.utils.permission;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.velbedex.jinri.utils.ResourceIds;
import com.velbedex.jinri.utils.tips.TipsToast;

public class PermissionDialog{

    /**
     * The caller supplies both button actions, so the real permission request lives in the
     * positive listener; this method only decides whether to explain first.
     */
    public static void showRationaleDialog(
            final Activity activity,
            final int id,
            DialogInterface.OnClickListener positiveButtonOnClickListener,
            DialogInterface.OnClickListener negativeButtonOnClickListener) {

        // With no activity there is no window to attach to, so nothing is shown and neither
        // listener runs.
        if(activity == null) {
            return;
        }

        final String message = PermissionItem.getRationale(id);
        final AlertDialog dialog = new AlertDialog.Builder(activity, ResourceIds.DialogIds.Common_Dialog)
                .setTitle("权限申请")
                .setMessage(message)
                .setPositiveButton("允许", positiveButtonOnClickListener)
                .setNegativeButton("拒绝", negativeButtonOnClickListener)
                .create();
        // Outside taps are ignored, but the dialog stays cancelable, so a back press can still
        // dismiss it without calling either listener.
        dialog.setCanceledOnTouchOutside(false);

        // Example: readContact has an empty rationale, so its positive listener runs at once with
        // the never-shown dialog and 0 as the button value; the listener must be non-null for
        // that.
        if (TextUtils.isEmpty(message)) { // 如果不提示信息，直接走点击通过的流程
            positiveButtonOnClickListener.onClick(dialog, 0);
        } else {
            dialog.show();
        }
    }

    /**
     * Used after a denial; entries with no settings text, such as imei, get no dialog and no
     * callback at all.
     */
    public static void showSettingsDialog(final Activity activity, final int id) {
        if(activity == null) {
            return;
        }

        final String message = PermissionItem.getDeniedSettingsMessage(id);
        if(TextUtils.isEmpty(message)) {
            return;
        }

        final AlertDialog dialog = new AlertDialog.Builder(activity, ResourceIds.DialogIds.Common_Dialog)
                .setTitle("权限申请")
                .setMessage(message)
                .setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Targets the system app-details screen for this package through an
                        // explicit settings component; if startActivity throws, the catch only
                        // logs it and nothing else happens.
                        Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                        intent.setComponent(new ComponentName("com.android.settings",
                                "com.android.settings.applications.InstalledAppDetails"));
                        intent.setData(Uri.parse("package:" + activity.getPackageName()));
                        try{
                            activity.startActivity(intent);
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int i) {
                        // Only the cancel button reports the denial; choosing settings sends no
                        // notification, and whether access is granted is left to what the user
                        // changes there.
                        PermissionHelper.notifyDenied(id);
                    }
                })
                .create();

        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    public static void showToast(int id) {
        String toast = PermissionItem.getGrantedMessage(id);
        // Items such as imei have an empty granted text, so no toast appears for them.
        if(!TextUtils.isEmpty(toast)) {
            TipsToast.getInstance().showSuccess(toast);
        }
    }

    public static void showNotice(int id) {
        final String notice = PermissionItem.getDeniedMessage(id);
        if(!TextUtils.isEmpty(notice)) {
            TipsToast.getInstance().showError(notice);
        }
    }

}
