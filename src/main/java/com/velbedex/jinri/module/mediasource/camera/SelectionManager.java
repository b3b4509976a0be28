/*
 * Keeps the picker's selection in step between a media's own folder and the loader's all-folder
 * list, and numbers each selection through the loader's mediaType counter. select and deselect
 * both flip the media's selected flag, look up its folder by id, change both selection lists and
 * the counter, then post a MediaSelectEvent carrying the folder's selection size after and before
 * the change. If no folder matches the id, only the flag changes and nothing is posted.
 */
package com.velbedex.jinri.module.mediasource.camera;

import com.velbedex.jinri.common.rx.RxBus;
import com.velbedex.jinri.module.mediasource.LocalMediaLoader;
import com.velbedex.jinri.module.mediasource.event.MediaSelectEvent;
import com.velbedex.jinri.module.mediasource.model.LocalMedia;
import com.velbedex.jinri.module.mediasource.model.LocalMediaFolder;

import java.util.List;

/**
 * 选择逻辑管理类
 */

public class SelectionManager {
    private SelectionManager() {
    }

    /**
     * Holder is a nested class, so the JVM creates INSTANCE once, on the first getInstance call.
     */
    private static class Holder {
        private static final SelectionManager INSTANCE = new SelectionManager();
    }

    public static SelectionManager getInstance() {
        return Holder.INSTANCE;
    }


    /**
     * 重写selectIndex，并更新mediaType
     */
    private void assignSelectedIndex(LocalMedia media) {
        // The loader's mediaType acts as the next free selection number: the media takes the
        // current value and the counter moves up by one. For example, a counter of 3 gives this
        // media 3 and leaves the counter at 4.
        int index = LocalMediaLoader.getInstance().getMediaType();
        media.setSelectedIndex(index);
        index += 1;
        //重新赋值
        LocalMediaLoader.getInstance().setMediaType(index);
    }

    /**
     * 删除一个时所有item的selectIndex重新赋值，并更新mediaType
     */
    private void reindexAfterRemove(LocalMedia media) {
        List<LocalMedia> selectMedias = LocalMediaLoader.getInstance().allFolder.getSelectMedias();
        for (LocalMedia localMedia : selectMedias) {
            // Only items numbered after the removed one move down, so the numbers stay gapless:
            // removing 2 from 1, 2, 3 leaves 1, 2. The removed media is no longer in the list
            // here, because deselect removes it before calling.
            if (localMedia.getSelectedIndex() > media.getSelectedIndex()) {
                localMedia.setSelectedIndex(localMedia.getSelectedIndex() - 1);
            }
        }
        // The counter drops by one to match the shorter run of numbers.
        int index = LocalMediaLoader.getInstance().getMediaType();
        LocalMediaLoader.getInstance().setMediaType(index - 1);
    }

    /**
     * 选择一个素材
     */
    public void select(LocalMedia media, boolean fromPreview) {
        media.setSelected(true);
        LocalMediaFolder folder = LocalMediaLoader.getInstance().findFolderById(media.getFolderId());
        if (folder != null) {
            // The before and after sizes count only this folder's selections, not the all-folder
            // list.
            int before = folder.getSelectMedias().size();
            folder.getSelectMedias().add(media);
            LocalMediaLoader.getInstance().allFolder.getSelectMedias().add(media);
            // The number is assigned after both lists hold the media, so the event below already
            // sees it numbered.
            assignSelectedIndex(media);
            int after = folder.getSelectMedias().size();
            RxBus.getInstance().post(new MediaSelectEvent(MediaSelectEvent.TYPE_IMAGE, folder, media, after, before, true));
        }
    }

    /**
     * 反选一个素材
     */
    public void deselect(LocalMedia media, boolean fromPreview) {
        media.setSelected(false);
        LocalMediaFolder folder = LocalMediaLoader.getInstance().findFolderById(media.getFolderId());
        if (folder != null) {
            int before = folder.getSelectMedias().size();
            folder.getSelectMedias().remove(media);
            LocalMediaLoader.getInstance().allFolder.getSelectMedias().remove(media);
            reindexAfterRemove(media);
            int after = folder.getSelectMedias().size();
            RxBus.getInstance().post(new MediaSelectEvent(MediaSelectEvent.TYPE_VIDEO, folder, media, after, before, false));
        }
    }

    /**
     * 获取所有已选择素材
     */
    public List<LocalMedia> getSelectedMedias() {
        return LocalMediaLoader.getInstance().allFolder.getSelectMedias();
    }



    public void release() {
    }

}
