/*
 * Carries a change in one media item's checked state, with its folder and three integer positions.
 * Only the folder, the media item and the checked flag have getters; position, folderPosition and
 * mediaPosition are stored but cannot be read through this class.
 */
package com.velbedex.jinri.module.mediasource.event;

import com.velbedex.jinri.base.BaseEvent;
import com.velbedex.jinri.module.mediasource.model.LocalMedia;
import com.velbedex.jinri.module.mediasource.model.LocalMediaFolder;

public class MediaSelectEvent extends BaseEvent{
    public static int TYPE_IMAGE = 0;
    public static int TYPE_VIDEO = 1;

    private int position;
    private LocalMediaFolder folder;
    private LocalMedia media;
    private boolean checked;
    private int folderPosition;
    private int mediaPosition;


    /**
     * The checked flag comes last, after the folder and media positions, so callers must pass both
     * positions before it.
     */
    public MediaSelectEvent(int position, LocalMediaFolder folder, LocalMedia media, int folderPosition, int mediaPosition, boolean checked) {
        this.position = position;
        this.folder = folder;
        this.folderPosition = folderPosition;
        this.mediaPosition = mediaPosition;
        this.media = media;
        this.checked = checked;
    }

    public LocalMediaFolder getFolder() {
        return folder;
    }

    public LocalMedia getMedia() {
        return media;
    }

    public boolean isChecked() {
        return checked;
    }
}
