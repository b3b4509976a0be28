/*
 * Runs Android runtime-permission requests. A request call first checks whether the permissions
 * are already granted. If they are not and the context is an Activity, it may show a rationale
 * dialog and then asks the system for only the missing permissions. The Activity must forward its
 * permission result to onRequestPermissionsResult, which routes the outcome to the callback
 * registered for that request code, or to PermissionDialog when no callback is registered.
 * PermissionState.permissionIdle is set false when a request flow starts and set true when a
 * result arrives, and the Compat variants differ only in how grants are checked (see
 * hasPermissionsCompat).
 */
package com.velbedex.jinri.utils.permission;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.content.PermissionChecker;

import java.util.ArrayList;
import java.util.List;


public class PermissionHelper {

    /**
     * Returns true at once when every permission is already granted. Otherwise it returns false
     * and, only if context is an Activity, starts the request flow, whose outcome arrives later
     * through onRequestPermissionsResult. The item's id is the request code, and the callback is
     * stored on the item so the notify methods can find it by that code. With forceRequest true, a
     * rationale dialog is shown first when the system says one is due.
     */
    public static boolean requestPermissions(Context context, PermissionItem permissionItem, PermissionItem.PermissionCallback callback, boolean forceRequest) {
        if (context == null || permissionItem == null) return false;
        int requestCode = permissionItem.getId();
        String[] permissions = permissionItem.getPermissions();

        permissionItem.setActivity(callback);

        return checkAndRequest(context, requestCode, forceRequest, permissions);
    }


    /**
     * Follows the same flow as requestPermissions, but reads granted state with
     * hasPermissionsCompat.
     */
    public static boolean requestPermissionsCompat(Context context, PermissionItem permissionItem
            , PermissionItem.PermissionCallback callback, boolean forceRequest) {
        if (context == null || permissionItem == null) return false;
        int requestCode = permissionItem.getId();
        String[] permissions = permissionItem.getPermissions();

        permissionItem.setActivity(callback);

        return checkAndRequestCompat(context, requestCode, forceRequest, permissions);
    }

    /**
     * Defaults forceRequest to true, so a rationale dialog is shown whenever one is due.
     */
    public static boolean requestPermissions(final Context context, final PermissionItem permissionItem,
                                             PermissionItem.PermissionCallback callback) {
        return requestPermissions(context, permissionItem, callback, true);
    }

    public static boolean requestPermissionsCompat(final Context context, final PermissionItem permissionItem, PermissionItem.PermissionCallback callback) {
        return requestPermissionsCompat(context, permissionItem, callback, true);
    }

    /**
     * Treats everything as granted below API 23, on a null context, or with no permissions.
     * Otherwise every permission must be granted, and the first missing one returns false.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && context != null && permissions != null && permissions.length >= 1) {
            for (String permission : permissions) {
                if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }


    public static boolean hasPermissionsCompat(Context context, String... permissions) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        if (context == null) {
            return true;
        }
        if (permissions == null || permissions.length < 1) {
            return true;
        }
        boolean result = true;
        // This fallback is used when the package lookup fails, and it sends the check through
        // PermissionChecker.
        int targetSdkVersion = 19;
        try {
            final PackageInfo info = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
            targetSdkVersion = info.applicationInfo.targetSdkVersion;
        } catch (final PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Apps targeting below M need the support checker to see app-op denials
        for (String permission : permissions) {
            if (targetSdkVersion >= Build.VERSION_CODES.M) {
                result = context.checkSelfPermission(permission)
                        == PackageManager.PERMISSION_GRANTED;
            } else {
                result = PermissionChecker.checkSelfPermission(context, permission)
                        == PermissionChecker.PERMISSION_GRANTED;
            }
            if (!result) {
                return false;
            }
        }
        return true;
    }

    /**
     * Must be called from the Activity's result handler with the same request code, and the order
     * of the branches matters. All granted goes to the granted callback. An empty permissions
     * array, which the system delivers when a request is interrupted, counts as cancelled; an
     * empty grantResult already fails allGranted, so this case reaches the second branch. A denial
     * where the system still wants a rationale counts as denied. A denial without a rationale, as
     * after the user chose not to be asked again, opens the settings dialog. Returns true only in
     * the granted case.
     */
    public static boolean onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions,
                                                     int[] grantResult) {
        boolean result;
        for (int i = 0; i < permissions.length; i++) {
        }
        // A result ends the pending request, so the idle flag is set back here before any callback
        // runs.
        PermissionState.permissionIdle = true;
        if (allGranted(grantResult)) {
            result = true;
            notifyGranted(requestCode);
        } else if (permissions.length == 0) {
            result = false;
            notifyCancelled(requestCode);
        } else if (shouldShowRationale(activity, permissions)) {
            result = false;
            notifyDenied(requestCode);
        } else {
            result = false;
            showSettingsDialog(activity, requestCode);
        }
        return result;
    }

    private static boolean checkAndRequest(Context context, final int requestCode, final boolean forceRequest, String... permissions) {
        if (hasPermissions(context, permissions)) {
            return true;
        } else {
            // A non-Activity context cannot ask the system, so in that case the method only
            // reports false.
            if (context instanceof Activity) {
                final Activity t = (Activity) context;
                requestWithRationale(t, requestCode, forceRequest, permissions);
            }
            return false;
        }
    }

    private static boolean checkAndRequestCompat(Context context, final int requestCode, final boolean compat, String... permissions) {
        if (hasPermissionsCompat(context, permissions)) {
            return true;
        } else {
            if (context instanceof Activity) {
                final Activity t = (Activity) context;
                requestWithRationaleCompat(t, requestCode, compat, permissions);
            }
            return false;
        }
    }

    /**
     * After notifying, the callback is cleared so a later result with the same code cannot reach
     * it again. With no callback, PermissionDialog shows the message for that code instead.
     */
    private static void notifyGranted(int requestCode) {
        PermissionItem.PermissionCallback activity = PermissionItem.getActivity(requestCode);
        if (null != activity) {
            activity.onToast(requestCode);
            PermissionItem.clearActivity(requestCode);
        } else {
            PermissionDialog.showToast(requestCode);

        }
    }

    public static void notifyDenied(int requestCode) {
        PermissionItem.PermissionCallback activity = PermissionItem.getActivity(requestCode);
        if (null != activity) {
            activity.onNotice(requestCode);
            PermissionItem.clearActivity(requestCode);
        } else {
            PermissionDialog.showNotice(requestCode);
        }

    }

    /**
     * Unlike the granted and denied paths, a cancel with no callback shows nothing.
     */
    private static void notifyCancelled(int requestCode) {
        PermissionItem.PermissionCallback activity = PermissionItem.getActivity(requestCode);
        if (null != activity) {
            activity.onIgnore(requestCode);
            PermissionItem.clearActivity(requestCode);
        }
    }


    /**
     * If the user declines the rationale dialog, the request is reported as denied without asking
     * the system. With forceRequest false, the system prompt appears directly even when a
     * rationale is due.
     */
    public static void requestWithRationale(final Activity activity, final int requestCode, boolean forceRequest, final String... permissions) {

        PermissionState.permissionIdle = false;
        if (shouldShowRationale(activity, permissions) && forceRequest) {
            PermissionDialog.showRationaleDialog(activity, requestCode,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            requestMissing(activity, requestCode, permissions);
                        }
                    },
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            notifyDenied(requestCode);
                        }
                    });
        } else {
            requestMissing(activity, requestCode, permissions);
        }

    }


    private static void requestWithRationaleCompat(final Activity activity, final int requestCode, boolean compat, final String... permissions) {
        PermissionState.permissionIdle = false;
        if (shouldShowRationale(activity, permissions) && compat) {
            PermissionDialog.showRationaleDialog(activity, requestCode,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            requestMissingCompat(activity, requestCode, permissions);
                        }
                    },
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            notifyDenied(requestCode);
                        }
                    });
        } else {
            requestMissingCompat(activity, requestCode, permissions);
        }

    }

    /**
     * Null or empty results count as not granted, which keeps an interrupted request out of the
     * granted branch.
     */
    private static boolean allGranted(int... grantResults) {
        if (grantResults == null || grantResults.length < 1) return false;

        for (int result : grantResults) {
            if (PackageManager.PERMISSION_GRANTED != result) {
                return false;
            }
        }

        return true;
    }


    /**
     * Returns true if any one permission needs a rationale, and always false below API 23, where
     * permissions are granted at install.
     */
    private static boolean shouldShowRationale(Activity activity, String... permissions) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && activity != null
                && permissions != null && permissions.length >= 1) {
            for (String permission : permissions) {
                if (activity.shouldShowRequestPermissionRationale(permission)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static void showSettingsDialog(Activity activity, int requestCode) {
        PermissionDialog.showSettingsDialog(activity, requestCode);
    }

    /**
     * Asks the system only for permissions not yet granted. For example, with CAMERA granted and
     * RECORD_AUDIO missing, only RECORD_AUDIO is requested. When nothing is missing, or the device
     * is below API 23, no request is made and no result callback follows.
     */
    private static void requestMissing(Activity activity, int requestCode, String... permissions) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> missingPermissions = new ArrayList<String>();
            for (String permission : permissions) {
                if (!hasPermissions(activity, new String[]{permission})) {
                    missingPermissions.add(permission);
                }
            }
            if (missingPermissions.size() > 0) {
                activity.requestPermissions(missingPermissions
                                .toArray(new String[missingPermissions.size()]),
                        requestCode);
            }
        }
    }

    /**
     * Filters the same way as requestMissing, but uses the Compat grant check.
     */
    private static void requestMissingCompat(Activity activity, int requestCode, String... permissions) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> missingPermissions = new ArrayList<String>();
            for (String permission : permissions) {
                if (!hasPermissionsCompat(activity, new String[]{permission})) {
                    missingPermissions.add(permission);
                }
            }
            if (missingPermissions.size() > 0) {
                activity.requestPermissions(missingPermissions
                                .toArray(new String[missingPermissions.size()]),
                        requestCode);
            }
        }
    }

}
