package com.velbedex.jinri.module.share.model;

/**
 * One target in the share sheet grid. The colour given to the four-argument form is not shown:
 * ShareListAdapter uses one label colour.
 */
public class ShareItemInfo {

    private final int shareId, iconRes;
    private final String label;
    public boolean enabled = true;

    public ShareItemInfo(int shareId, int iconRes, String label) {
        this.shareId = shareId;
        this.iconRes = iconRes;
        this.label = label;
    }

    public ShareItemInfo(int shareId, int iconRes, String label, int colorRes) {
        this(shareId, iconRes, label);
    }

    public int getShareId() {
        return shareId;
    }

    public int getIconRes() {
        return iconRes;
    }

    public String getLabel() {
        return label;
    }
}
