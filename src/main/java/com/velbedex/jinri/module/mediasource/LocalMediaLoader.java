/*
 * Singleton that builds picker folders and media lists from MediaStore, for images (type 0) or
 * videos (type 1). loadFolders runs a grouped query giving one row and count per bucket, adds an
 * aggregate folder first, posts MediaClickEvent and starts loadRealMedia. That scan reads every
 * item, drops files missing on disk and posts each addition through Application.postTask before
 * posting FolderSelectEvent. loadVersion is a generation counter: reset() bumps it, and loads
 * compare it with their captured value to stop stale work.
 */
package com.velbedex.jinri.module.mediasource;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore.Images;
import android.provider.MediaStore.Video;
import android.text.TextUtils;

import com.velbedex.jinri.common.rx.RxBus;
import com.velbedex.jinri.module.mediasource.ObservableList.ObservableArrayList;
import com.velbedex.jinri.module.mediasource.camera.SelectionManager;
import com.velbedex.jinri.module.mediasource.event.FolderSelectEvent;
import com.velbedex.jinri.module.mediasource.event.MediaClickEvent;
import com.velbedex.jinri.module.mediasource.event.PreviewEvent;
import com.velbedex.jinri.module.mediasource.model.LocalMedia;
import com.velbedex.jinri.module.mediasource.model.LocalMediaFolder;
import com.velbedex.jinri.prefs.ConfigPrefs;
import com.velbedex.jinri.system.Application;
import com.velbedex.jinri.thread.ThreadHelper;
import com.velbedex.jinri.thread.TimedRunnable;
import com.velbedex.jinri.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;

import rx.Observable;

public class LocalMediaLoader {
    private static final Uri IMAGE_URI = Images.Media.EXTERNAL_CONTENT_URI;

    /**
     * COUNT(*) only works with the GROUP BY spliced into the folder query's selection: each row is
     * one bucket, and its count column holds that bucket's number of matching images.
     */
    private static final String[] IMAGE_PROJECTION = new String[]{
            Images.Media._ID,                   //id
            Images.Media.BUCKET_ID,             //文件夹id
            Images.Media.BUCKET_DISPLAY_NAME,   //文件夹名
            Images.Media.DATA,                  //图片路径
            Images.Media.DATE_ADDED,            //图片生成时间
            "COUNT (*) AS count"
    };

    /**
     * Per-item projection with no count column, since the per-item query is not grouped.
     */
    private static final String[] IMAGE_PROJECTION_BASIC = new String[]{
            Images.Media._ID,                   //id
            Images.Media.BUCKET_ID,             //文件夹id
            Images.Media.DATA,                  //图片路径
            Images.Media.DATE_ADDED,            //图片生成时间
    };

    /**
     * Bound in order to the three MIME_TYPE placeholders and then SIZE >= ?, so 1 excludes
     * zero-byte files; the order must match the selection strings.
     */
    private static final String[] IMAGE_SELECTION_ARGS = new String[]{
            "image/jpeg",
            "image/png",
            "image/gif",
            String.valueOf(1) //图片最小尺寸
    };

    private static final Uri VIDEO_URI = Video.Media.EXTERNAL_CONTENT_URI;

    private static final String[] VIDEO_PROJECTION = new String[]{
            Video.Media._ID,                   //id
            Video.Media.BUCKET_ID,             //文件夹id
            Video.Media.BUCKET_DISPLAY_NAME,   //文件夹名
            Video.Media.DATA,                  //视频路径
            Video.Media.DATE_ADDED,            //生成时间
            "COUNT (*) AS count"
    };

    private static final String[] VIDEO_PROJECTION_BASIC = new String[]{
            Video.Media._ID,                   //id
            Video.Media.BUCKET_ID,             //文件夹id
            Video.Media.DATA,                  //视频路径
            Video.Media.DATE_ADDED,            //生成时间
            Video.Media.DURATION,            //时长
    };

    /**
     * Bound to MIME_TYPE = ?, SIZE >= ? and DURATION > ?; MediaStore durations are milliseconds,
     * so only non-empty MP4s longer than one second pass.
     */
    private static final String[] VIDEO_SELECTION_ARGS = new String[]{
            "video/mp4",
            String.valueOf(1),
            "1000"//最短时长
    };

    /**
     * Live list emitted by loadFolders; allFolder is added first and the sort keeps it first.
     */
    public ArrayList<LocalMediaFolder> folders = new ArrayList<>();
    /**
     * Aggregate folder whose media list is allMedias itself and whose count sums the bucket
     * counts.
     */
    public LocalMediaFolder allFolder = new LocalMediaFolder();
    public ObservableArrayList<LocalMedia> allMedias = new ObservableArrayList<>();
    /**
     * Maps a media path to a cached thumbnail path; it is replaced whole when the prefs copy
     * deserializes, and getThumbnailMap returns it live.
     */
    private ConcurrentHashMap<String,String> thumbnailMap = new ConcurrentHashMap<>();
    /**
     * Set false when a folder query starts and true when it ends, error included, so it means
     * finished rather than succeeded.
     */
    public boolean loaded = false;

    private String TAG = "LocalMediaDataSource";
    /**
     * False while the per-item scan runs, and true once it has finished or failed.
     */
    public boolean loadingMedia = false;
    /**
     * Bumped only by reset(); each load captures it and abandons its work when it changes.
     */
    private int loadVersion = 0;
    private int mediaType = 1;

    /**
     * Links allMedias into allFolder so both share one list from the start.
     */
    private LocalMediaLoader() {
       linkMedias();
    }


    private static class SingletonHolder {
        private static final LocalMediaLoader instance = new LocalMediaLoader();
    }

    public static LocalMediaLoader getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * Returns a cold Observable: nothing is queried until subscription. It emits the live folders
     * list, or an empty list on failure or after a reset. A type other than 0 or 1 leaves the
     * cursor null and yields only an aggregate folder with an empty name.
     */
    public Observable<List<LocalMediaFolder>> loadFolders(final Context context, final int type) {
        return Observable.fromCallable(new Callable() {

            @Override
            public Object call() throws Exception {
                return queryFolders();
            }

            public List<LocalMediaFolder> queryFolders() throws Exception {
                // Captured before querying so a reset() during the query is noticed.
                final int version = loadVersion;
                loaded = false;
                Cursor cursor = null;
                try {
                    ContentResolver resolver = context.getContentResolver();

                    if (type == 0) {
                        // Relies on the provider wrapping the selection in parentheses. The paren
                        // before GROUP BY closes that wrapper, and the wrapper's own closing paren
                        // closes "(bucket_id". The result is WHERE ((mime checks) AND size >= ?)
                        // GROUP BY (bucket_id), one row per folder.
                        cursor = resolver.query(
                                IMAGE_URI,
                                IMAGE_PROJECTION,
                                // 跳过空文件
                                "(" + Images.Media.MIME_TYPE + "=? OR "
                                        + Images.Media.MIME_TYPE + "=? OR "
                                        + Images.Media.MIME_TYPE + "=?) AND "
                                        + Images.Media.SIZE + ">=?) GROUP BY (" + Images.Media.BUCKET_ID,
                                IMAGE_SELECTION_ARGS,
                                Images.Media.DATE_ADDED + " DESC");
                    } else if (type == 1) {
                        cursor = resolver.query(
                                VIDEO_URI,
                                VIDEO_PROJECTION,
                                Video.Media.MIME_TYPE + "=? AND "
                                        + Video.Media.SIZE + ">=? AND "
                                        + Video.Media.DURATION + ">?) GROUP BY (" + Video.Media.BUCKET_ID,
                                VIDEO_SELECTION_ARGS,
                                Video.Media.DATE_ADDED + " DESC");
                    }
                    // Clears the shared lists in place before any row is read, so observers of
                    // allMedias see it emptied.
                    resetState();
                    // Restores the thumbnail cache from prefs; if deserializing fails, the
                    // previous map stays.
                    String thumbString = ConfigPrefs.getString3("sp_thumbnai_map");
                    if (!TextUtils.isEmpty(thumbString)) {
                        try {
                            thumbnailMap = (ConcurrentHashMap<String, String>) FileUtils.deserialize(thumbString);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    long currentTime = System.currentTimeMillis();
                    // Added before any bucket so the aggregate is first and can collect the summed
                    // counts, e.g. buckets of 3 and 5 give 8.
                    addAllFolder(type);

                    while (cursor != null && cursor.moveToNext() && version == loadVersion) {
                        LocalMediaFolder folder = LocalMediaFolder.valueOf(cursor, type);
                        if (folder != null) {
                            // A bucket's path is its cover file's parent directory, e.g.
                            // /sdcard/DCIM/Camera for /sdcard/DCIM/Camera/a.jpg;
                            // findOrCreateFolder matches items by the same rule.
                            folder.setPath(new File(folder.getCoverPath()).getParentFile().getAbsolutePath());
                            folders.add(folder);
                            allFolder.setMediaNum(allFolder.getMediaNum() + folder.getMediaNum());
                        }
                    }
                    // Rewinds to the first grouped row for the aggregate cover; Images.Media.DATA
                    // and _ID name the same columns as the Video ones, so this reads either
                    // cursor.
                    if (cursor != null && cursor.moveToFirst()) {
                        String path = cursor.getString(cursor.getColumnIndex(Images.Media.DATA));
                        String coverId = cursor.getString(cursor.getColumnIndex(Images.Media._ID));
                        allFolder.setCoverPath(path);
                        allFolder.setCoverId(coverId);
                    }
                    // If reset() ran during the loop, the partial result is dropped and an empty
                    // list is emitted.
                    if (version != loadVersion) {
                        return new ArrayList<>();
                    }
                    currentTime = System.currentTimeMillis();
                    if (cursor != null) {
                        cursor.close();
                    }

                    if (allFolder.getMediaNum() > 0) {
                        sortFolders(folders);
                    }

                    // Folder counts are ready here, but each folder's media list stays empty until
                    // loadRealMedia's scan posts items into it.
                    loaded = true;
                    RxBus.getInstance().post(new MediaClickEvent());
                    loadRealMedia(context, type);

                } catch (Exception e) {
                    e.printStackTrace();
                    loaded = true;
                    return new ArrayList<>();
                } finally {
                    if (cursor != null && !cursor.isClosed()) {
                        cursor.close();
                    }
                }
                return folders;
            }
        });
    }

    private void loadRealMedia(final Context context, final int type) {
        ThreadHelper.executeTask(new TimedRunnable("load real media by page") {
            @Override
            public void run() {
                final int version = loadVersion;
                try {
                    loadingMedia = false;
                    Cursor cursor = null;
                    long currentTime = System.currentTimeMillis();
                    String thumbString = ConfigPrefs.getString3("sp_thumbnai_map");
                    if (!TextUtils.isEmpty(thumbString)) {
                        try {
                            thumbnailMap = (ConcurrentHashMap<String, String>) FileUtils.deserialize(thumbString);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    if (version != loadVersion) {
                        return;
                    }
                    ContentResolver resolver = context.getContentResolver();
                    if (type == 0) {
                        // Same filters as the folder query without the GROUP BY splice, so each
                        // row is one item, newest first.
                        cursor = resolver.query(
                                IMAGE_URI,
                                IMAGE_PROJECTION_BASIC,
                                // 跳过空文件
                                "(" + Images.Media.MIME_TYPE + "=? OR "
                                        + Images.Media.MIME_TYPE + "=? OR "
                                        + Images.Media.MIME_TYPE + "=?) AND "
                                        + Images.Media.SIZE + ">=?",
                                IMAGE_SELECTION_ARGS,
                                Images.Media.DATE_ADDED + " DESC");
                    } else if (type == 1) {
                        cursor = resolver.query(
                                VIDEO_URI,
                                VIDEO_PROJECTION_BASIC,
                                Video.Media.MIME_TYPE + "=? AND "
                                        + Video.Media.SIZE + ">=? AND "
                                        + Video.Media.DURATION + ">?",
                                VIDEO_SELECTION_ARGS,
                                Images.Media.DATE_ADDED + " DESC");
                    }
                    while (cursor != null && cursor.moveToNext() && version == loadVersion) {
                        final LocalMedia media = LocalMedia.valueOf(cursor, type);
                        if (media != null) {
                            File file = new File(media.getPath());
                            // The grouped query already counted this row, so a missing file is
                            // undone from the counts, e.g. a bucket counted 5 with one missing
                            // file drops to 4.
                            if (!file.exists()) {
                                removeMedia(media.getPath(), media.getFolderId());
                                continue;
                            }
                            String thumbnail = thumbnailMap.get(media.getPath());

                            markSelected(media);
                            media.setThumbnailPath(thumbnail);
                            // Matches the item's parent directory against folder paths; a
                            // directory absent from the grouped query gets a new folder appended.
                            final LocalMediaFolder folder = findOrCreateFolder(file, folders, type);
                             if(folder != null){
                                 // This scan changes folder media lists and allMedias only inside
                                 // tasks posted through Application.postTask, never directly on
                                 // this thread.
                                 Application.getInstance().postTask(new Runnable() {
                                     @Override
                                     public void run() {
                                         folder.getMedias().add(media);
                                         // The grouped count stands unless more items actually
                                         // arrive, e.g. a count of 5 becomes 6 on a sixth item; a
                                         // folder created during the scan grows with its list.
                                         if (folder.getMedias().size() > folder.getMediaNum()) {
                                             folder.setMediaNum(folder.getMedias().size());
                                         }
                                         allMedias.add(media);
                                     }
                                 });
                            }

                        }
                    }

                    if (cursor != null) {
                        cursor.close();
                    }

                    // Queued after every per-item task; drops folders whose count fell to zero or
                    // below, then fills missing covers.
                    Application.getInstance().postTask(new Runnable() {
                        @Override
                        public void run() {
                            removeEmptyFolders(folders);
                            loadCovers(folders);
                        }
                    });

                    if (version != loadVersion) {
                        return;
                    }
                    currentTime = System.currentTimeMillis();
                    // Reached only when the scan finished for the current version; a stale scan
                    // returns without setting the flag or posting FolderSelectEvent.
                    loadingMedia = true;
                    RxBus.getInstance().post(new FolderSelectEvent());
                } catch (Exception e) {
                    e.printStackTrace();
                    loadingMedia = true;
                }
            }
        }, 12 );
    }

    /**
     * Undoes one counted item by decrementing its bucket, found by id, and the aggregate. The
     * aggregate drops even when no bucket matches. Either cover that pointed at this path is
     * cleared, so loadCovers can pick another.
     */
    private void removeMedia(String path, String folderId) {
        LocalMediaFolder folder = findFolderById(folderId);
        if (folder != null) {
            folder.setMediaNum(folder.getMediaNum() - 1);
            if (!TextUtils.isEmpty(folder.getCoverPath()) && folder.getCoverPath().equals(path)) {
                folder.setCoverPath("");
                folder.setCoverId("");
            }
        }
        allFolder.setMediaNum(allFolder.getMediaNum() - 1);
        if (!TextUtils.isEmpty(allFolder.getCoverPath()) && allFolder.getCoverPath().equals(path)) {
            allFolder.setCoverPath("");
            allFolder.setCoverId("");
        }
    }

    /**
     * Selection comes from the shared MediaPicker.Builder. A match by LocalMedia.equals marks the
     * item and registers it with SelectionManager; every other case clears the flag.
     */
    private void markSelected(LocalMedia media) {
        ArrayList<LocalMedia> selected = MediaPicker.Builder.getInstance().selectedMedia;
        if (selected != null && selected.size() > 0) {
            if (selected.contains(media)) {
                media.setSelected(true);
                SelectionManager.getInstance().select(media, false);
            } else {
                media.setSelected(false);
            }
        }else{
            media.setSelected(false);
        }
    }

    /**
     * Name, id and path all get the same label, and sortFolders spots the aggregate by that id.
     * Types other than 0 and 1 get an empty label. It appends, and each caller invokes it only on
     * an empty folders list.
     */
    private void addAllFolder(int type) {
        String name = "";
        switch (type) {
            case 0:
                name = "所有图片";
                break;
            case 1:
                name = "所有视频";
                break;
            default:
                break;
        }
        allFolder.setName(name);
        allFolder.setId(name);
        allFolder.setPath(name);
        allFolder.setType(type);
        folders.add(allFolder);
    }

    /**
     * Iterator.remove deletes in place without a ConcurrentModificationException; the aggregate is
     * removed too if its count is not positive.
     */
    private void removeEmptyFolders(List<LocalMediaFolder> folders) {
        if (folders != null) {
            Iterator<LocalMediaFolder> iterator = folders.iterator();
            while (iterator.hasNext()) {
                if (iterator.next().getMediaNum() <= 0) {
                    iterator.remove();
                }
            }
        }
    }

    /**
     * Each folder without a cover gets a posted task that takes the first item of its media list;
     * a folder still empty when the task runs keeps no cover.
     */
    private void loadCovers(List<LocalMediaFolder> folders) {
        if (folders != null) {
            for (final LocalMediaFolder folder : folders) {
                if (TextUtils.isEmpty(folder.getCoverPath())) {
                    Application.getInstance().postTask(new Runnable() {
                        @Override
                        public void run() {
                            if (folder.getMedias().size() > 0 && folder.getMedias().get(0) != null) {
                                folder.setCoverPath(folder.getMedias().get(0).getPath());
                                folder.setCoverId(folder.getMedias().get(0).getId());
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * Empties the existing objects in place, unlike reset(), so anyone holding allMedias, folders
     * or allFolder sees the cleared state.
     */
    private void resetState() {
        if (allMedias == null) {
            allMedias = new ObservableArrayList<>();
        }
        allMedias.clear();

        if (folders == null) {
            folders = new ArrayList<>();
        }
        folders.clear();

        if (allFolder == null) {
            allFolder = new LocalMediaFolder();
        }
        allFolder.setMediaNum(0);

        loadingMedia = false;

        allFolder.setMedias(allMedias);

        mediaType = 1;
    }

    public void linkMedias() {
        if (allMedias != null && allFolder != null) {
            allFolder.setMedias(allMedias);
        }
    }

    /**
     * Synchronized on the loader, like addMedia and the path finders. Returns null for null input
     * or a parentless file. Otherwise it returns the folder whose path equals the parent's
     * absolute path, or appends a new one: named after the directory, with this file as cover and
     * the directory's last-modified time.
     */
    private synchronized LocalMediaFolder findOrCreateFolder(File file, List<LocalMediaFolder> folders, int type) {
        if (file == null || folders == null || file.getParentFile() == null) {
            return null;
        }
        File parentFile = file.getParentFile();
        for (LocalMediaFolder folder : folders) {
            if (folder.getPath().equals(parentFile.getAbsolutePath())) {
                return folder;
            }
        }
        LocalMediaFolder folder = new LocalMediaFolder();
        folder.setName(parentFile.getName());
        folder.setPath(parentFile.getAbsolutePath());
        folder.setModifyTime(parentFile.lastModified());
        folder.setCoverPath(file.getAbsolutePath());
        folder.setType(type);
        folders.add(folder);
        return folder;
    }

    public LocalMediaFolder findFolderById(String folderId) {
        if (!TextUtils.isEmpty(folderId) && folders != null) {
            for (LocalMediaFolder folder : folders) {
                if (folder.getId().equals(folderId)) {
                    return folder;
                }
            }
        }
        return null;
    }

    /**
     * addMedia passes the parent directory here, so the folder takes that directory's
     * last-modified time.
     */
    private synchronized void updateFolderTime(File file, LocalMediaFolder folder) {
        folder.setModifyTime(file.lastModified());
    }

    /**
     * Sorts in place; e.g. times 200 and 100 compare as -1, so the newer folder comes first.
     */
    private void sortFolders(List<LocalMediaFolder> folders) {
        Collections.sort(folders, new Comparator<LocalMediaFolder>() {
            public int compare(LocalMediaFolder o1, LocalMediaFolder o2) {
                return compareFolders(o1, o2);
            }

            // "所有" folders always come first, the rest newest first
            public int compareFolders(LocalMediaFolder folder1, LocalMediaFolder folder2) {
                long t1 = folder1.getModifyTime();
                long t2 = folder2.getModifyTime();
                return "所有图片".equals(folder1.getId()) || "所有视频".equals(folder1.getId()) ? -1 :
                        "所有图片".equals(folder2.getId()) || "所有视频".equals(folder2.getId()) ? 1 :
                                ((t1 == t2) ? 0 : ((t1 >= t2) ? -1 : 1));
            }
        });
    }

    /**
     * Adds each non-null item, then sorts once and posts PreviewEvent, all under the loader's
     * lock.
     */
    public synchronized void addMedias(List<LocalMedia> medias, boolean isOUt) {
        if (medias != null) {
            for (LocalMedia media : medias) {
                if (media != null) {
                   addMedia(media, isOUt);
                }
            }
            sortFolders(folders);
            RxBus.getInstance().post(new PreviewEvent());
        }
    }

    /**
     * Files missing on disk are ignored; with no folders yet, the aggregate is created first so it
     * leads the list.
     */
    private synchronized void addMedia(LocalMedia media, boolean isOUt) {
        if (media != null) {
            File file = new File(media.getPath());
            if (!file.exists()) {
                return;
            }
            if (folders.size() == 0) {
                addAllFolder(media.getType());
            }

            LocalMediaFolder folder = findOrCreateFolder(file, folders, media.getType());
            // When isOUt is true, the item goes to the head of both lists, becomes both covers and
            // refreshes its folder's time, which moves that folder up on sorting. Otherwise it is
            // appended and only the counts change.
            if (isOUt) {
                folder.getMedias().add(0, media);
                folder.setMediaNum(folder.getMediaNum() + 1);

                allMedias.add(0, media);
                allFolder.setMediaNum(allFolder.getMediaNum() + 1);

                updateFolderTime(file.getParentFile(), folder);

                allFolder.setCoverPath(media.getPath());
                allFolder.setCoverId(media.getId());

                folder.setCoverPath(media.getPath());
                folder.setCoverId(media.getId());
            } else {
                folder.getMedias().add(media);
                folder.setMediaNum(folder.getMediaNum() + 1);

                allMedias.add(media);
                allFolder.setMediaNum(allFolder.getMediaNum() + 1);
            }
        }
    }

    /**
     * Exact match on folder path; returns null when nothing matches, including a null path.
     */
    public synchronized LocalMediaFolder findFolderByPath(String path) {
        if (folders != null) {
            for (LocalMediaFolder folder : folders) {
                if (!TextUtils.isEmpty(folder.getPath()) && folder.getPath().equals(path)) {
                    return folder;
                }
            }
        }
        return null;
    }

    /**
     * Linear scan of allMedias; any exception during the scan is printed and treated as not found.
     */
    public synchronized LocalMedia findMediaByPath(String path) {
        try {
            if (allMedias != null) {
                for (LocalMedia media : allMedias) {
                    if (media.getPath().equals(path)) {
                        return media;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public int getMediaType() {
        return mediaType;
    }

    public void setMediaType(final int mediaType) {
        this.mediaType = mediaType;
    }

    /**
     * Bumps loadVersion to stop running loads, then replaces the lists and aggregate with new
     * objects, so references taken earlier keep the old data; thumbnailMap is left as it is.
     */
    public void reset() {
        loadVersion++;
        allMedias = new ObservableArrayList<>();
        folders = new ArrayList<>();
        allFolder = new LocalMediaFolder();

        allFolder.setMedias(allMedias);

        loadingMedia = false;
        loaded = false;

        mediaType = 1;


    }

    public ConcurrentHashMap<String, String> getThumbnailMap() {
        return thumbnailMap;
    }
}
