/*
 * Holds one permission group's id, message texts and requested permissions, and resolves ids
 * against PermissionRegistry.all for the dialog code. The static lookups scan that array for a
 * matching id and fall back to an empty string or null when none matches, so an unknown id
 * silences every message. Each item also keeps a weakly held callback, shared by all users of the
 * same id because the items are static fields.
 */
package com.velbedex.jinri.utils.permission;

import java.lang.ref.WeakReference;

public class PermissionItem {
    int id;
    String key;
    String deniedMessage;
    String grantedMessage;
    String rationale;
    String deniedSettingsMessage;
    /**
     * Weak so the long-lived static item does not keep the callback, and whatever it references,
     * from being collected.
     */
    WeakReference<PermissionCallback> activityRef;
    String[] permissions;

    public PermissionItem(int id,
                          String key,
                          String rationale,
                          String grantedMessage,
                          String deniedMessage,
                          String deniedSettingsMessage,
                          String... permissions) {
        this.key = key;
        this.rationale = rationale;
        this.grantedMessage = grantedMessage;
        this.deniedMessage = deniedMessage;
        this.deniedSettingsMessage = deniedSettingsMessage;
        this.permissions = permissions;
        this.id = id;
    }

    /**
     * Leaves id 0 and every text null; such an item is not in the registry array, so findItem
     * never returns it.
     */
    public PermissionItem() {
    }

    /**
     * Passing null stores a reference to null, which getActivity then reports as null;
     * clearActivity relies on this.
     */
    public void setActivity(PermissionCallback activity) {
        activityRef = new WeakReference<PermissionCallback>(activity);
    }

    public String getRationale(){
        return rationale;
    }

    public String getGrantedMessage() {
        return grantedMessage;
    }

    public String getDeniedMessage() {
        return deniedMessage;
    }

    public String getDeniedSettingsMessage() {
        return deniedSettingsMessage;
    }

    public String[] getPermissions() {
        return permissions;
    }

    public int getId() {
        return id;
    }

    public boolean matchesId(int id) {
        return id == getId();
    }

    public PermissionCallback getActivity() {
        return activityRef == null ? null : activityRef.get();
    }

    /**
     * Linear scan returning the first match; ids in the registry array are unique, so at most one
     * item matches.
     */
    public static PermissionItem findItem(int id) {
        for(PermissionItem item : PermissionRegistry.all) {
            if(item.matchesId(id)) {
                return item;
            }
        }

        return null;
    }

    public static String getRationale(int id) {
        PermissionItem item = findItem(id);
        return item == null ? "" : item.getRationale();
    }

    public static String getGrantedMessage(int id) {
        PermissionItem item = findItem(id);
        return item == null ? "" : item.getGrantedMessage();
    }

    public static String getDeniedMessage(int id) {
        PermissionItem item = findItem(id);
        return item == null ? "" : item.getDeniedMessage();
    }

    public static String getDeniedSettingsMessage(int id) {
        PermissionItem item = findItem(id);
        return item == null ? "" : item.getDeniedSettingsMessage();
    }

    public static PermissionCallback getActivity(int id) {
        PermissionItem item = findItem(id);
        return item == null ? null : item.getActivity();
    }

    public static void clearActivity(int id) {
        PermissionItem item = findItem(id);
        if(item != null) {
            item.setActivity(null);
        }
    }

    /**
     * Default reactions to a result: success toast, error notice, nothing on ignore; subclasses
     * override these.
     */
    public static class PermissionCallback {
        public void onToast(int id) {
            PermissionDialog.showToast(id);
        }

        public void onNotice(int id) {
            PermissionDialog.showNotice(id);
        }

        public void onIgnore(int id) {}
    }
}
