/*
 * Connects the media source screen to RxBus events and LocalMediaLoader. The constructor
 * subscribes to click, folder, empty, preview, selection and media-list events, and maps each one
 * to a view callback. loadFolders runs the loader's folder query on a pool from
 * ThreadHelper.getExecutor(12) and hands the folders to the view on the main thread. The fluent
 * setters supply from and folder, which the selection and publish handlers read. destroy cancels
 * every subscription and then resets SelectionManager, the loader and PubArticleCache.
 */
package com.velbedex.jinri.module.mediasource.presenter;

import android.content.Context;

import com.velbedex.jinri.common.rx.RxBus;
import com.velbedex.jinri.module.mediasource.LocalMediaLoader;
import com.velbedex.jinri.module.mediasource.MediaPicker;
import com.velbedex.jinri.module.mediasource.adapter.GridMediaAdapter;
import com.velbedex.jinri.module.mediasource.callback.MediaSourceCallback;
import com.velbedex.jinri.module.mediasource.camera.SelectionManager;
import com.velbedex.jinri.module.mediasource.event.FolderSelectEvent;
import com.velbedex.jinri.module.mediasource.event.MediaClickEvent;
import com.velbedex.jinri.module.mediasource.event.MediaListEvent;
import com.velbedex.jinri.module.mediasource.event.MediaSelectEvent;
import com.velbedex.jinri.module.mediasource.event.PreviewEvent;
import com.velbedex.jinri.module.mediasource.model.LocalMedia;
import com.velbedex.jinri.module.mediasource.model.LocalMediaFolder;
import com.velbedex.jinri.module.pubarticle.PubArticleCache;
import com.velbedex.jinri.module.pubarticle.event.EmptyParams;
import com.velbedex.jinri.module.pubarticle.intent.PublishArticleIntent;
import com.velbedex.jinri.module.pubarticle.intent.PublishVideoIntent;
import com.velbedex.jinri.thread.ThreadHelper;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * 图片素材列表界面presenter。view层点击之后判断逻辑
 */

public class MediaSourcePresenter {

    private Context context;
    /**
     * This is also added to subscriptions, so destroy cancels an in-flight folder load too.
     */
    private Subscription folderSubscription;
    private CompositeSubscription subscriptions;
    private MediaSourceCallback.Listener view;
    /**
     * While this is null, selection events are ignored.
     */
    private LocalMediaFolder folder;
    private LocalMediaLoader mediaManager;
    /**
     * This is compared with MediaPicker.FROM_TAB to decide whether media-list events launch an
     * editor.
     */
    private String from;
    private ArrayList<LocalMedia> selectedMedias;
    private int mediaType;

    public MediaSourcePresenter(Context activity, MediaSourceCallback.Listener view) {
        this.view = view;
        this.context = activity;
        mediaManager = LocalMediaLoader.getInstance();
        subscribeEvents();
    }


    private void subscribeEvents() {
        // Runs once, from the constructor, so subscriptions exists before loadFolders adds to it.
        subscriptions = new CompositeSubscription();

        // The click and folder subscriptions have no observeOn, so their view calls run on
        // whatever thread delivers the event.
        subscriptions.add(RxBus.getInstance().toObservable(MediaClickEvent.class)
                .subscribe(new Action1<MediaClickEvent>() {
                    @Override
                    public void call(MediaClickEvent mediaClickEvent) {
                        view.onCancel();
                    }
                }));
        subscriptions.add(RxBus.getInstance().toObservable(FolderSelectEvent.class)
                .subscribe(new Action1<FolderSelectEvent>() {
                    @Override
                    public void call(FolderSelectEvent folderSelectEvent) {
                        view.onComplete();
                    }
                }));
        // Together with the identical subscription further down, each EmptyParams post reaches
        // view.onStart3 twice.
        subscriptions.add(RxBus.getInstance().toObservable(EmptyParams.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<EmptyParams>() {
                    @Override
                    public void call(EmptyParams emptyParams) {
                        view.onStart3();
                    }
                }));

        subscriptions.add(RxBus.getInstance().toObservable(PreviewEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<PreviewEvent>() {
                    @Override
                    public void call(PreviewEvent previewEvent) {
                        view.onError3();
                    }
                }));

        subscriptions.add(RxBus.getInstance().toObservable(MediaSelectEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<MediaSelectEvent>() {
                    @Override
                    public void call(MediaSelectEvent mediaSelectEvent) {
                        // Both this presenter's folder and the event's folder must be present.
                        if (folder == null || mediaSelectEvent.getFolder() == null) {
                            return;
                        }
                        // The count comes from the global selection list, not from this folder.
                        int size = SelectionManager.getInstance().getSelectedMedias().size();
                        view.onItemSelected(size);
                        final LocalMedia media = mediaSelectEvent.getMedia();
                        // A check made while the view reports loading skips the per-item refresh.
                        // Otherwise the item's grid position is refreshed, shifted by one when
                        // showCamera puts the camera cell at 0. For example, media at index 4 with
                        // the camera shown gives onProgress(5).
                        boolean addition = mediaSelectEvent.isChecked() && view.isLoading();
                        if (!addition && folder.getMedias().contains(media)) {
                            int indexOf = folder.getMedias().indexOf(media);
                            indexOf = GridMediaAdapter.showCamera ? indexOf + 1 : indexOf;
                            view.onProgress(indexOf);
                        }
                        // Position 0 is refreshed after every selection event that passes the
                        // folder check.
                        view.onProgress(0);
                    }
                }));
        // 监听媒体文件加载
        subscriptions.add(RxBus.getInstance().toObservable(MediaListEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<MediaListEvent>() {
                    @Override
                    public void call(MediaListEvent mediaListEvent) {
                        // Type 0 or a failed load calls onStart3. For a successful type 1 load,
                        // only the final page (no hasMore) with a list is appended to the loader
                        // and then completed. Type 1 with hasMore does nothing here.
                        if (mediaListEvent.getType()==0 || !mediaListEvent.isSuccess()){
                            view.onStart3();
                        }else if (mediaListEvent.getType()==1){
                            if (!mediaListEvent.hasMore() && mediaListEvent.getMediaList()!=null){
                                LocalMediaLoader.getInstance().addMedias(mediaListEvent.getMediaList(),true);
                                view.onComplete();
                            }
                        }
                    }
                }));

        subscriptions.add(RxBus.getInstance().toObservable(EmptyParams.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<EmptyParams>() {
                    @Override
                    public void call(EmptyParams emptyParams) {
                        view.onStart3();
                    }
                }));
        // A pick made for the publish chooser (FROM_TAB) opens the editor with the picked media:
        // pictures the picture editor, a video chosen in the grid (hasMore) the video editor.
        subscriptions.add(RxBus.getInstance().toObservable(MediaListEvent.class)
                .subscribe(new Action1<MediaListEvent>() {
                    @Override
                    public void call(MediaListEvent e) {
                        // Nothing happens unless the screen was opened from FROM_TAB and the event
                        // is a success with a non-empty list. The same event also reaches the
                        // media-list handler above.
                        if (!MediaPicker.FROM_TAB.equals(from) || !e.isSuccess() || e.getMediaList() == null || e.getMediaList().isEmpty()) {
                            return;
                        }
                        if (e.getType() == 0) {
                            List<String> paths = new ArrayList<>();
                            for (LocalMedia media : e.getMediaList()) {
                                paths.add(media.getPath());
                            }
                            PublishArticleIntent.createFromPaths(context, paths).launch();
                        } else if (e.getType() == 1 && e.hasMore()) {
                            LocalMedia media = e.getMediaList().get(0);
                            // The duration is divided by 1000 with integer division, so 15500
                            // becomes 15.
                            PublishVideoIntent.createFromPaths(context, media.getPath(), media.getBigThumbnailPath(), 1, (int) (media.getDuration() / 1000L)).launch();
                        }
                    }
                }));
    }

    public void loadFolders(final int type) {
        // Each call replaces folderSubscription. Earlier loads stay in subscriptions until
        // destroy.
        folderSubscription = mediaManager.loadFolders(context,type)
                .subscribeOn(Schedulers.from(ThreadHelper.getExecutor(12)))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<LocalMediaFolder>>() {
                    @Override
                    public void call(List<LocalMediaFolder> localMediaFolders) {
                        view.onDataLoaded(localMediaFolders);
                    }
                });
        subscriptions.add(folderSubscription);
    }

    public void destroy() {
        // Unsubscribing first keeps later events from reaching handlers while the shared state
        // below is being reset.
        if (subscriptions != null && !subscriptions.isUnsubscribed()) {
            subscriptions.unsubscribe();
        }
        SelectionManager.getInstance().release();
        LocalMediaLoader.getInstance().reset();

        PubArticleCache.getInstance().clear();
    }

    /**
     * Setters return this for chaining. from and folder must be set before events arrive, or the
     * handlers that read them do nothing.
     */
    public MediaSourcePresenter setFrom(String from) {
        this.from = from;
        return this;
    }

    public MediaSourcePresenter setSelectedMedias(ArrayList<LocalMedia> selectedMedias) {
        this.selectedMedias = selectedMedias;
        return this;
    }

    public MediaSourcePresenter setMediaType(int mediaType) {
        this.mediaType = mediaType;
        return this;
    }

    public MediaSourcePresenter setFolder(LocalMediaFolder folder) {
        this.folder = folder;
        return this;
    }

}
