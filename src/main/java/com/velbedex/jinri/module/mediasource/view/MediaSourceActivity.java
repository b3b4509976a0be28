/*
 * Shows local images or videos from a shared loader in a four-column grid, with a slide-up folder
 * list for switching folders. Intent extras set the media type, start folder and prior selection,
 * and each is handed to a presenter. The presenter loads folders after a storage permission
 * request and reports back through the MediaSourceCallback.Listener methods here. While the
 * current folder's list is observable, a weakly held callback turns its insertions into adapter
 * inserts, and it must be unbound from the old folder before currentFolder changes. Results leave
 * the screen as a MediaListEvent on RxBus: image picks post the shared selection, while a video is
 * checked for length and mp4 format and given a cover image, generated off the main thread if
 * missing, before it is posted.
 */
package com.velbedex.jinri.module.mediasource.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velbedex.jinri.R;
import com.velbedex.jinri.common.rx.RxBus;
import com.velbedex.jinri.module.exportedui.BaseActivity;
import com.velbedex.jinri.module.mediasource.ObservableList.MediaList;
import com.velbedex.jinri.module.mediasource.ObservableList.ObservableArrayList;
import com.velbedex.jinri.module.mediasource.LocalMediaLoader;
import com.velbedex.jinri.module.mediasource.MediaPicker;
import com.velbedex.jinri.module.mediasource.adapter.GridMediaAdapter;
import com.velbedex.jinri.module.mediasource.adapter.MediaFolderAdapter;
import com.velbedex.jinri.module.mediasource.callback.MediaSourceCallback;
import com.velbedex.jinri.module.mediasource.event.MediaListEvent;
import com.velbedex.jinri.module.mediasource.model.LocalMedia;
import com.velbedex.jinri.module.mediasource.model.LocalMediaFolder;
import com.velbedex.jinri.module.mediasource.navigation.MediaPreviewIntent;
import com.velbedex.jinri.module.mediasource.presenter.MediaSourcePresenter;
import com.velbedex.jinri.module.mediasource.camera.SelectionManager;
import com.velbedex.jinri.module.pubarticle.VideoThumbnailExtractor;
import com.velbedex.jinri.module.pubarticle.videocompress.VideoCompressConfig;
import com.velbedex.jinri.thread.ThreadHelper;
import com.velbedex.jinri.utils.DisplayUtils;
import com.velbedex.jinri.utils.FileUtils;
import com.velbedex.jinri.utils.c.StatusBarUtils;
import com.velbedex.jinri.utils.permission.PermissionHelper;
import com.velbedex.jinri.utils.permission.PermissionItem;
import com.velbedex.jinri.utils.permission.PermissionRegistry;
import com.velbedex.jinri.utils.tips.TipsToast;
import com.velbedex.jinri.widget.TitleBar;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Serves as the click listener for the bottom bar, folder label and mask, and as the presenter's
 * listener; loading state arrives through onProgress, onComplete, onCancel and onError3.
 */
public class MediaSourceActivity extends BaseActivity implements View.OnClickListener, MediaSourceCallback.Listener {

    private static String TAG = "MediaGridActivity";

    private FrameLayout folderLayout;
    private TextView folderNameText;
    private TextView previewText;
    private TextView selectNumText;
    private TextView emptyView;
    private View maskView4;
    private RelativeLayout bottomBar;
    /**
     * Selection passed in under "select_medias"; it is only forwarded to the presenter, while
     * counts and posted lists come from SelectionManager.
     */
    private ArrayList<LocalMedia> selectedMedias;
    private RecyclerView mediaRecyclerView;
    private RecyclerView folderRecyclerView;
    private MediaFolderAdapter folderAdapter;
    private GridMediaAdapter mediaAdapter;
    private GridLayoutManager gridLayoutManager;
    private TitleBar titleBar;
    private TextView titleText;
    private Button confirmButton;
    /**
     * True from the start of a folder-list animation until it ends or is cancelled; showFolderList
     * refuses to start while it is set, but hideFolderList does not check it.
     */
    private boolean folderAnimating = false;
    /**
     * 0 for images and 1 for videos, read from the "type" extra with 0 as default; it drives
     * titles, bottom-bar layout, empty text and sorting.
     */
    private int mediaType;
    private View loadingView;

    private MediaSourcePresenter presenter;
    /**
     * Folder whose medias the grid shows, falling back to the loader's allFolder;
     * bindMediaObserver and unbindMediaObserver both reach the observed list through it.
     */
    private LocalMediaFolder currentFolder;
    private Handler handler;


    /**
     * True only between onResume and onPause; reported to the presenter through isLoading.
     */
    private boolean resumed = false;


    /**
     * Most recently registered list observer; each bindMediaObserver call replaces it.
     */
    private MediaListCallback listCallback = null;
    /**
     * Delayed empty-view check; set to null once onCancel has cancelled it.
     */
    private Runnable hideEmptyRunnable = null;
    private String from;

    /**
     * Holds pending cover-generation jobs so onDestroy can cancel them together.
     */
    private rx.subscriptions.CompositeSubscription subscriptions;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_media_source_layout);
        presenter = new MediaSourcePresenter(this, this);
        // Extras must be read before initViews, because the title, adapter and bottom bar depend
        // on mediaType and currentFolder; initListeners in turn needs the adapter created there.
        readIntentExtras();
        initViews();
        initListeners();

        // Loading starts last, after the adapter and listeners exist to receive progress.
        loadMediaWithPermission();
    }

    @Override
    public void onBackPressed() {
        // An open folder list takes the back press for itself and slides away instead.
        if (folderLayout != null && folderLayout.isShown()) {
            hideFolderList();
        } else {
            exitPreview();
        }
    }

    @Override
    protected void applyEnterTransition() {
        overridePendingTransition(R.anim.push_down_in, R.anim.none);
    }

    @Override
    protected void applyExitTransition() {
        overridePendingTransition(R.anim.none, R.anim.push_down_out);
    }

    private void initViews() {
        // Bound to the main looper so the delayed empty-view check runs on the UI thread.
        handler = new Handler(getMainLooper());

        titleBar = (TitleBar) findViewById(R.id.title_bar);
        confirmButton = (Button) findViewById(R.id.media_grid_confirm);
        previewText = (TextView) findViewById(R.id.media_grid_preview);
        selectNumText = (TextView) findViewById(R.id.media_grid_select_num);
        emptyView = (TextView) findViewById(R.id.media_grid_emptyView);
        folderNameText = (TextView) findViewById(R.id.media_grid_folder_name);
        folderNameText.setOnClickListener(this);
        maskView4 = findViewById(R.id.media_grid_mask);
        maskView4.setVisibility(View.GONE);
        maskView4.setOnClickListener(this);

        // The folder label shows only when the loader has already finished and the folder has a
        // name; otherwise onCancel can reveal it later.
        if (LocalMediaLoader.getInstance().loaded && currentFolder != null && !TextUtils.isEmpty(currentFolder.getName())) {
            folderNameText.setText(currentFolder.getName());
            folderNameText.setVisibility(View.VISIBLE);
        } else {
            folderNameText.setVisibility(View.GONE);
        }
        loadingView = findViewById(R.id.media_grid_loading_view);

        // After 1500 ms, shows the empty view only if the loader still has not finished; onCancel
        // removes this check and applies the same rule at once.
        hideEmptyRunnable = new Runnable() {
            @Override
            public void run() {
                emptyView.setVisibility(LocalMediaLoader.getInstance().loaded ? View.GONE : View.VISIBLE);
            }
        };
        handler.postDelayed(hideEmptyRunnable, 1500);
        titleText = (TextView) findViewById(R.id.media_grid_title);
        String title = "";
        // Type 0 gets the all-images title and type 1 the all-videos title; any other type keeps
        // an empty title. A folder with a name shows that name instead.
        if (currentFolder == null) {
            if (mediaType == 0) {
                title = "所有图片";
            } else if (mediaType == 1) {
                title = "所有视频";
            }
            currentFolder = LocalMediaLoader.getInstance().allFolder;
        } else {
            if (TextUtils.isEmpty(currentFolder.getName())) {
                if (mediaType == 0) {
                    title = "所有图片";
                } else if (mediaType == 1) {
                    title = "所有视频";
                }
            } else {
                title = currentFolder.getName();
            }
        }

        titleText.setText(title);

        bottomBar = (RelativeLayout) findViewById(R.id.media_grid_bottom_bar);
        mediaRecyclerView = (RecyclerView) findViewById(R.id.media_grid_recyclerView);

        // Four columns; the spacing decoration is given the same count.
        gridLayoutManager = new GridLayoutManager(this, 4);

        mediaRecyclerView.setLayoutManager(gridLayoutManager);

        mediaRecyclerView.addItemDecoration(new GridSpacingItemDecoration(4, 4, false));
        mediaAdapter = new GridMediaAdapter(mediaType, this, currentFolder);
        mediaRecyclerView.setAdapter(mediaAdapter);

        RelativeLayout confirmLayout = (RelativeLayout) findViewById(R.id.media_grid_confirm_layout);
        // Video mode hides preview and the confirm layout; a picked video is posted straight from
        // onMediaClick.
        if (mediaType == 1) {
            previewText.setVisibility(View.GONE);
            confirmLayout.setVisibility(View.GONE);
        } else {
            // With maxCount 1 the confirm button stays hidden; with more it shows, and
            // onItemSelected enables it once something is selected. The count label is hidden in
            // both cases, and preview is left for onItemSelected to show.
            if (MediaPicker.Builder.getInstance().maxCount == 1) {
                selectNumText.setVisibility(View.GONE);
                confirmButton.setVisibility(View.GONE);
                previewText.setVisibility(View.GONE);
            } else {
                selectNumText.setVisibility(View.GONE);
                confirmButton.setVisibility(View.VISIBLE);
                previewText.setVisibility(View.GONE);
            }
            confirmLayout.setVisibility(View.VISIBLE);
        }

        initFolderList();

        // Syncs the bottom bar with any selection SelectionManager already holds; for example, 2
        // earlier picks enable confirm and show preview.
        onItemSelected(SelectionManager.getInstance().getSelectedMedias().size());

        StatusBarUtils.adjustViewPadding(findViewById(R.id.title_bar_layout), this, 0);
    }

    private void initFolderList() {

        folderLayout = (FrameLayout) findViewById(R.id.media_folder_layout);
        folderRecyclerView = (RecyclerView) findViewById(R.id.media_folder_recyclerView);
        LinearLayoutManager folderLayoutManager = new LinearLayoutManager(this);
        folderRecyclerView.setLayoutManager(folderLayoutManager);
        folderRecyclerView.addItemDecoration(new DividerItemDecoration(this,
                1, 1,
                ContextCompat.getColor(this, R.color.head_divider_color), 100, 30));

        // The folder adapter is built on the loader's folders list; onCancel and onError3 refresh
        // it as loading ends.
        folderAdapter = new MediaFolderAdapter(this, LocalMediaLoader.getInstance().folders);
        folderAdapter.setListener(new MediaFolderAdapter.OnFolderClickListener() {
            @Override
            public void onFolderClick(LocalMediaFolder folder) {
                // Picking the current folder only closes the list; another folder swaps the
                // observed list, updates both labels and resets the grid to the top.
                if (folder.equals(currentFolder)) {
                    hideFolderList();
                } else {
                    switchFolder(folder);
                    hideFolderList();
                    folderNameText.setText(folder.getName());
                    titleText.setText(folder.getName());
                    scrollToTop();
                }
            }
        });

        //dynamic set folder_layout height
        int othersHeight = DisplayUtils.getScreenHeight() - getResources().getDimensionPixelSize(R.dimen.article_select_media_bottom_bar_height)
                - getResources().getDimensionPixelSize(R.dimen.titlebar_layout_height) - DisplayUtils.getStatusBarHeight(this);
        int itemHeight = getResources().getDimensionPixelOffset(R.dimen.media_folder_height);
        // othersHeight is the screen minus the bottom bar, title bar and status bar. The cast
        // truncates 61.8% of it before integer division, so the list holds whole rows: 1500 px
        // with 150 px rows gives 927 / 150 = 6 rows, a 900 px list. If less than one row fits, the
        // height becomes 0.
        int itemCount = (int) ((othersHeight * 0.618)) / itemHeight;
        folderLayout.getLayoutParams().height = itemCount * itemHeight;

        folderRecyclerView.setAdapter(folderAdapter);
    }

    private void switchFolder(LocalMediaFolder folder) {
        // A null folder is ignored and the current one stays.
        if (folder != null) {

            // Unbinding must come before currentFolder changes, since unbindMediaObserver finds
            // the list through currentFolder; the reverse order would leave the callback on the
            // old folder's list.
            unbindMediaObserver();

            currentFolder = folder;
            // Presenter and adapter both get the new folder before the observer is bound to its
            // list.
            presenter.setFolder(currentFolder);
            mediaAdapter.setFolder(currentFolder);

            bindMediaObserver();
        }

    }

    private void loadMediaWithPermission() {
        // When requestPermissionsCompat returns true, folders load at once; otherwise loading is
        // left to storagePermissionCallback.onToast, which makes the same call.
        if (PermissionHelper.requestPermissionsCompat(this, PermissionRegistry.weiboSelectMedia, storagePermissionCallback)) {
            presenter.loadFolders(mediaType);
        }
    }

    private void initListeners() {
        previewText.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        selectNumText.setOnClickListener(this);

        titleBar.setOnLeftBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitPreview();
            }
        });

        // Created before any bind or click handler can add a cover job to it.
        subscriptions = new rx.subscriptions.CompositeSubscription();
        // Observers bind here only if the loader has already finished; onCancel binds them
        // otherwise, again only when loaded is true.
        if (LocalMediaLoader.getInstance().loaded) {
            bindMediaObserver();
        }

        mediaAdapter.setSelectListener(new GridMediaAdapter.OnMediaClickListener() {
            @Override
            public void onMediaClick(int type, int position, LocalMedia media, LocalMediaFolder folder) {
                // Type 0 posts the whole SelectionManager selection as a type 0 event and leaves;
                // type 1 treats media as one video to validate.
                if (type == 0) {
                    RxBus.getInstance().post(new MediaListEvent(0, true, SelectionManager.getInstance().getSelectedMedias(), true));
                    exitPreview();
                } else if (type == 1) {
                    // check duration
                    if (media.getDuration() / 1000 < 3) {
                        // Duration is in ms and cut to whole seconds, so 2999 ms counts as 2 and
                        // is rejected while 3000 ms passes.
                        TipsToast.getInstance().showFailure("视频时长不能小于 3 秒");
                    } else {
                        // The value from getDefaultFrameRate is used as the upper length limit in
                        // whole seconds, compared the same way as the lower limit.
                        int frameRate = VideoCompressConfig.getDefaultFrameRate();
                        if (media.getDuration() / 1000 > frameRate) {
                            // Up to 120 the limit is shown in seconds; above it in minutes, whole
                            // when divisible by 60 (300 gives 5) and to one decimal otherwise (150
                            // gives 2.5). A limit of 0 or below shows no message, and the clip is
                            // still not posted.
                            if (frameRate > 0 && frameRate <= 120) {
                                TipsToast.getInstance().showFailure(String.format(Locale.getDefault(), "请选择 %d 秒内的视频", frameRate));
                            } else if (frameRate > 120) {
                                if (frameRate % 60 == 0) {
                                    TipsToast.getInstance().showFailure(String.format(Locale.getDefault(), "请选择 %d 分钟内的视频", frameRate / 60));
                                } else {
                                    TipsToast.getInstance().showFailure(String.format(Locale.getDefault(), "请选择 %.1f 分钟内的视频", (float) frameRate / 60));
                                }
                            }

                        } else {
                            // Only an mp4 extension goes on, matched in lower case so "MP4" also
                            // passes; another extension gets the formatted not-supported message,
                            // and no extension gets a fixed message.
                            String format = FileUtils.getFileExtension(media.getPath());
                            if (!TextUtils.isEmpty(format)) {
                                format = format.toLowerCase(Locale.US);
                                if (format.equals("mp4")) {

                                    // A stored cover that still exists on disk is reused, so the
                                    // video is posted at once with no extraction.
                                    if (!TextUtils.isEmpty(media.getBigThumbnailPath())
                                            && new File(media.getBigThumbnailPath()).exists()) {
                                        ArrayList<LocalMedia> medias = new ArrayList<>(1);
                                        medias.add(media);
                                        RxBus.getInstance().post(new MediaListEvent(type, true, medias, true));
                                        exitPreview();

                                    } else {
                                        // Otherwise the loading view shows while a cover of
                                        // getCoverSize on both sides is made on a ThreadHelper
                                        // executor; the result returns on the main thread, where
                                        // views may be touched.
                                        loadingView.setVisibility(View.VISIBLE);

                                        // Kept in subscriptions so onDestroy can cancel it before
                                        // it calls back into a destroyed activity.
                                        subscriptions.add(VideoThumbnailExtractor.generateCoverAsync(media.getPath(),
                                                DisplayUtils.getCoverSize(), DisplayUtils.getCoverSize())
                                                .subscribeOn(rx.schedulers.Schedulers.from(ThreadHelper.getExecutor(12)))
                                                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                                                .subscribe(
                                                        new rx.functions.Action1() {
                                                            @Override
                                                            public void call(Object o) {
                                                                // The raw Action1 receives an Object, so the result
                                                                // is cast to the cover's path.
                                                                onCoverReady((String) o);
                                                            }

                                                            public void onCoverReady(String thumbnailPath) {
                                                                loadingView.setVisibility(View.GONE);

                                                                // The new path is stored on the media, so picking
                                                                // this same object again finds the file and skips
                                                                // extraction.
                                                                media.setBigThumbnailPath(thumbnailPath);
                                                                ArrayList<LocalMedia> medias = new ArrayList<>(1);
                                                                medias.add(media);
                                                                RxBus.getInstance().post(new MediaListEvent(type, true, medias, true));
                                                                exitPreview();
                                                            }
                                                        }, new rx.functions.Action1() {
                                                            @Override
                                                            public void call(Object o) {
                                                                onCoverError((Throwable) o);
                                                            }

                                                            public void onCoverError(Throwable e) {
                                                                // Failure only hides the loading view and shows a
                                                                // toast; nothing is posted and the screen stays
                                                                // open.
                                                                loadingView.setVisibility(View.GONE);
                                                                TipsToast.getInstance().showFailure("视频文件无效，换个试试");
                                                            }
                                                        }
                                                ));
                                    }
                                } else {
                                    TipsToast.getInstance().showFailure(String.format(getString(R.string.article_select_video_format_not_support), format));
                                }
                            } else {
                                TipsToast.getInstance().showFailure("不支持的视频格式");
                            }
                        }
                    }
                }
            }
        });

        mediaAdapter.setCameraListener(new GridMediaAdapter.OnCameraClickListener() {
            @Override
            public void onCameraClick(int type) {
                // Same permission pattern as storage: capture opens at once on true, otherwise
                // through cameraPermissionCallback.
                if (PermissionHelper.requestPermissionsCompat(MediaSourceActivity.this, PermissionRegistry.weiboCamera, cameraPermissionCallback)) {
                    openCapture(type);
                }
            }
        });
    }

    public void bindMediaObserver() {
        // Each call makes a new callback and overwrites listCallback; weak references keep the
        // loader's shared list from holding the adapter and folder strongly.
        listCallback = new MediaListCallback(new WeakReference<>(mediaAdapter), new WeakReference<>(currentFolder));
        // Only an ObservableArrayList gets the observer; other lists are refreshed only through
        // onProgress.
        if (currentFolder.getMedias() instanceof ObservableArrayList) {
            // While the loader is still adding media, the grid gets a full refresh first; after
            // that, inserts arrive through the callback.
            if (LocalMediaLoader.getInstance().loadingMedia) {
                mediaAdapter.notifyDataSetChanged();
            }

            ((ObservableArrayList) currentFolder.getMedias()).addOnListChangedCallback(listCallback);
        }
    }

    private void openCapture(int type) {
        // Without a camera feature only a toast is shown; type 0 opens picture capture and any
        // other type opens video capture.
        if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
            if (type == 0) {
                Intent intent = new Intent();
                intent.setClass(this, CameraPictureActivity.class);
                startActivity(intent);
            } else {
                Intent intent = new Intent();
                intent.setClass(this, CameraVideoActivity.class);
                startActivity(intent);
            }
        } else {
            TipsToast.getInstance().showFailure(getResources().getString(R.string.article_has_no_camera));
        }
    }

    private void readIntentExtras() {
        // Each extra is copied into the presenter as it is read, so the presenter's state matches
        // the activity's before loading starts.
        if (getIntent() != null) {
            from = getIntent().getStringExtra("from");
            presenter.setFrom(from);

            selectedMedias = getIntent().getParcelableArrayListExtra("select_medias");
            presenter.setSelectedMedias(selectedMedias);

            mediaType = getIntent().getIntExtra("type", 0);
            presenter.setMediaType(mediaType);

            currentFolder = LocalMediaLoader.getInstance().findFolderByPath(getIntent().getStringExtra("folder"));

            // When findFolderByPath returns null, allFolder is used.
            if (currentFolder == null) {
                currentFolder = LocalMediaLoader.getInstance().allFolder;
            }
            presenter.setFolder(currentFolder);
        }
    }

    @Override
    public void onItemSelected(int selectedCount) {
        // Any count above 0 enables confirm and shows preview; 0 disables confirm and hides
        // preview. The count label gets the number but stays hidden either way.
        if (selectedCount > 0) {
            String selectNumStr = String.valueOf(selectedCount);
            selectNumText.setText(selectNumStr);
            selectNumText.setVisibility(View.GONE);
            confirmButton.setEnabled(true);
            previewText.setEnabled(true);
            previewText.setVisibility(View.VISIBLE);
        } else {
            selectNumText.setVisibility(View.GONE);
            confirmButton.setEnabled(false);
            previewText.setEnabled(false);
            previewText.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDataLoaded(List<LocalMediaFolder> foldersLoaded) {

    }


    @Override
    public void onStart3() {
        exitPreview();
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels pending cover jobs so none calls back after destruction.
        if (subscriptions != null && !subscriptions.isUnsubscribed()) {
            subscriptions.unsubscribe();
        }
        // Removes the callback from the loader's list, which outlives this screen.
        unbindMediaObserver();
        if (presenter != null) {
            presenter.destroy();
        }
    }

    protected void sortSelectedMedias() {
        if (mediaType == 0) {//  sort selected medias only for images
            // Orders allFolder's selected medias by ascending selection index, so indices 3, 1, 2
            // become 1, 2, 3; comparing rather than subtracting cannot overflow. Video mode leaves
            // the order alone.
            Collections.sort(LocalMediaLoader.getInstance().allFolder.getSelectMedias(), new Comparator<LocalMedia>() {
                @Override
                public int compare(LocalMedia m0, LocalMedia m1) {
                    return m0.getSelectedIndex() > m1.getSelectedIndex() ? 1 : (m0.getSelectedIndex() < m1.getSelectedIndex() ? -1 : 0);
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        // Rapid repeated taps are dropped before any action runs.
        if (DisplayUtils.isFastDoubleClick()) {
            return;
        }

        switch (v.getId()) {
            case R.id.media_grid_preview:// 预览
                // Preview always uses allFolder's selected medias, whichever folder is shown.
                MediaPreviewIntent.newIntentWithFolder(this,
                        0,
                        LocalMediaLoader.getInstance().allFolder.getSelectMedias(),
                        0,
                        currentFolder).launch();
                break;
            case R.id.media_grid_confirm:
            case R.id.media_grid_select_num:
                // Sorting runs first; the event then carries SelectionManager's list tagged with
                // this screen's mediaType.
                sortSelectedMedias();
                RxBus.getInstance().post(new MediaListEvent(mediaType, true, SelectionManager.getInstance().getSelectedMedias(), true));

                break;
            case R.id.media_grid_folder_name:
                // The folder label toggles the list open or closed.
                if (folderLayout.isShown()) {
                    hideFolderList();
                } else {
                    showFolderList();
                }
                break;
            case R.id.media_grid_mask:
                if (folderLayout != null && folderLayout.isShown()) {
                    hideFolderList();
                }
                break;
        }
    }

    private void scrollToTop() {
        // Skips the scroll when the grid is empty.
        if (mediaAdapter != null && mediaAdapter.getItemCount() > 0) {
            mediaRecyclerView.scrollToPosition(0);
        }
    }

    @Override
    public void onCancel() {

        // Binds the observer once loading has finished, shows the folder label, refreshes the
        // folder list and replaces the delayed empty-view check with an immediate one.
        if (LocalMediaLoader.getInstance().loaded) {
            bindMediaObserver();
        }

        if (currentFolder != null && !TextUtils.isEmpty(currentFolder.getName())) {
            folderNameText.setText(currentFolder.getName());
            folderNameText.setVisibility(View.VISIBLE);
        }

        if (folderAdapter != null) {
            folderAdapter.notifyDataSetChanged();
        }

        if (hideEmptyRunnable != null) {
            // Removing and clearing the runnable stops it from overriding the state set just
            // below.
            handler.removeCallbacks(hideEmptyRunnable);
            hideEmptyRunnable = null;
        }

        emptyView.setVisibility(LocalMediaLoader.getInstance().loaded ? View.GONE : View.VISIBLE);
    }

    private void unbindMediaObserver() {
        // Needs currentFolder to still be the folder the callback was bound to; switchFolder calls
        // this before reassigning it.
        if (listCallback != null && currentFolder.getMedias() instanceof ObservableArrayList) {
            ((ObservableArrayList) currentFolder.getMedias()).removeOnListChangedCallback(listCallback);
        }
    }

    @Override
    public void onError3() {

        // Refreshes the folder list so it matches what the loader now holds.
        if (folderAdapter != null) {
            folderAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onComplete() {
        // Reuses onError3 to refresh the folder list, then sets the empty state: with no folders
        // at all, the type's no-image or no-video text shows and the bottom bar hides.
        onError3();
        if (LocalMediaLoader.getInstance().folders.size() == 0) {
            if (mediaType == 0) {
                emptyView.setText(R.string.local_media_no_image);
            } else {
                emptyView.setText(R.string.local_media_no_video);
            }
            emptyView.setVisibility(View.VISIBLE);
            bottomBar.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            bottomBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onProgress(int loadedCount) {

        // Each progress report redraws the whole grid, whether or not the observer is bound.
        if (mediaAdapter != null) {
            mediaAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public boolean isLoading() {
        // Reports whether the activity is between onResume and onPause, not whether loading is
        // running.
        return resumed;
    }


    /**
     * onToast opens capture with mediaType rather than the type the camera tile passed; onNotice
     * does nothing.
     */
    PermissionItem.PermissionCallback cameraPermissionCallback = new PermissionItem.PermissionCallback() {
        @Override
        public void onToast(int requestCode) {
            openCapture(mediaType);
        }

        @Override
        public void onNotice(int noticeMsgResource) {
        }
    };

    /**
     * onToast runs the same folder load as loadMediaWithPermission; onNotice does nothing.
     */
    PermissionItem.PermissionCallback storagePermissionCallback = new PermissionItem.PermissionCallback() {
        @Override
        public void onToast(int requestCode) {
            presenter.loadFolders(mediaType);
        }

        @Override
        public void onNotice(int noticeMsgResource) {
        }
    };


    // animation

    private void showFolderList() {
        // Does nothing while an animation runs or before the views exist. The list slides up from
        // an offset of its own height to 0 while the mask fades in, both over 300 ms.
        if (folderRecyclerView != null && maskView4 != null && !folderAnimating) {
            folderLayout.setVisibility(View.VISIBLE);
            ObjectAnimator animator = ObjectAnimator.ofFloat(folderRecyclerView, "translationY",
                    folderRecyclerView.getHeight(), 0);

            // The mask is made visible before the fade so it can take the tap that closes the
            // list.
            maskView4.setVisibility(View.VISIBLE);
            ObjectAnimator maskAnimator = ObjectAnimator.ofFloat(maskView4, "alpha", 0f, 1f);

            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.setDuration(300);
            animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
            animatorSet.playTogether(animator, maskAnimator);

            animatorSet.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    // The flag is set when the set actually starts and cleared on end or cancel,
                    // so showFolderList refuses to start again until then.
                    folderAnimating = true;
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    folderAnimating = false;
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    folderAnimating = false;
                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            animatorSet.start();
        }
    }

    private void hideFolderList() {
        // Has no folderAnimating check, so it can start while an opening animation runs; the list
        // slides down by its height as the mask fades out.
        ObjectAnimator animator = ObjectAnimator.ofFloat(folderRecyclerView, "translationY",
                0, folderRecyclerView.getHeight());

        ObjectAnimator maskAnimator = ObjectAnimator.ofFloat(maskView4, "alpha", 1f, 0f);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(300);
        animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
        animatorSet.playTogether(animator, maskAnimator);

        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                folderAnimating = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                folderAnimating = false;
                // Both views go GONE only after the slide, on end and on cancel alike, so no
                // transparent mask stays behind to catch taps.
                folderLayout.setVisibility(View.GONE);
                maskView4.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                folderAnimating = false;
                folderLayout.setVisibility(View.GONE);
                maskView4.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animatorSet.start();

    }


    /**
     * Observer on the current folder's observable list; only insertions reach the adapter, and
     * every other change is ignored. Being static, it holds only the weak references.
     */
    private static class MediaListCallback extends MediaList.ListCallback {

        private WeakReference<GridMediaAdapter> adapterRef;
        private WeakReference<LocalMediaFolder> folderRef;

        public MediaListCallback(WeakReference<GridMediaAdapter> adapterRef, WeakReference<LocalMediaFolder> folderRef) {
            this.adapterRef = adapterRef;
            this.folderRef = folderRef;
        }

        @Override
        public void onItem(MediaList mediaList) {

        }

        @Override
        public void change(MediaList mediaList, int positionStart, int itemCount, int index) {
        }

        @Override
        public void insert(MediaList mediaList, int positionStart, int itemCount) {

            int positionOffset = positionStart;
            // When showCamera is set, list index 0 sits at adapter position 1, so inserting 5
            // items at 10 notifies positions 11 to 15.
            if (GridMediaAdapter.showCamera) {
                positionOffset += 1;
            }
            adapterRef.get().notifyItemRangeInserted(positionOffset, itemCount);

        }

        @Override
        public void move(MediaList mediaList, int fromPosition, int toPosition) {
        }

        @Override
        public void remove(MediaList mediaList, int positionStart, int itemCount) {
        }

    }
}
