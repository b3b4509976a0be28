/*
 * Holds the result of a LocalMedia list load: the list, a success flag, a hasMore flag and an
 * integer type. All four are set once in the constructor and read only through getters.
 */
package com.velbedex.jinri.module.mediasource.event;

import com.velbedex.jinri.base.BaseEvent;
import com.velbedex.jinri.module.mediasource.model.LocalMedia;

import java.util.List;

public class MediaListEvent extends BaseEvent {
    private List<LocalMedia> mediaList;
    private boolean success;
    private boolean hasMore;
    private int type;
    /**
     * The list reference is stored as given, so changes the caller later makes to that list show
     * through getMediaList.
     */
    public MediaListEvent(int type, boolean success, List<LocalMedia> mediaList, boolean hasMore) {
        this.type = type;
        this.success = success;
        this.mediaList = mediaList;
        this.hasMore = hasMore;
    }

    public boolean isSuccess() {
        return success;
    }

    public List<LocalMedia> getMediaList() {
        return mediaList;
    }

    public int getType() {
        return type;
    }

    public boolean hasMore() {
        return hasMore;
    }
}
