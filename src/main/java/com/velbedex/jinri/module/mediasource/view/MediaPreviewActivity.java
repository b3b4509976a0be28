/*
 * Shows local media items full screen in a swipeable pager, one image page per item, and lets the
 * user select or delete them. The intent gives a mode, a start index and a media list, or a folder
 * path to find the list. In mode 0 the user toggles selection through the shared SelectionManager
 * and confirms by posting a MediaListEvent. In modes 1 and 2 the user deletes the current item,
 * which posts a LocalMediaParams. Tapping an image toggles the title and bottom bars and the
 * system UI flags. The RxBus subscription and any list callback registered while building the
 * views are released in onDestroy.
 */
package com.velbedex.jinri.module.mediasource.view;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velbedex.base.network.http.model.ImageType;
import com.velbedex.jinri.R;
import com.velbedex.jinri.job.image.utils.Scheme;
import com.velbedex.jinri.module.exportedui.BaseActivity;
import com.velbedex.jinri.module.exportedui.view.AutoRotateTouchImagePreviewView;
import com.velbedex.jinri.module.mediasource.LocalMediaLoader;
import com.velbedex.jinri.module.mediasource.MediaPicker;
import com.velbedex.jinri.module.mediasource.ObservableList.MediaList;
import com.velbedex.jinri.module.mediasource.ObservableList.ObservableArrayList;
import com.velbedex.jinri.module.mediasource.adapter.GridMediaAdapter;
import com.velbedex.jinri.module.mediasource.camera.SelectionManager;
import com.velbedex.jinri.module.mediasource.event.MediaListEvent;
import com.velbedex.jinri.module.mediasource.event.MediaSelectEvent;
import com.velbedex.jinri.module.mediasource.model.LocalMedia;
import com.velbedex.jinri.module.mediasource.model.LocalMediaFolder;
import com.velbedex.jinri.module.pubarticle.event.LocalMediaParams;
import com.velbedex.jinri.common.rx.RxBus;
import com.velbedex.jinri.system.Application;
import com.velbedex.jinri.utils.CollectionUtils;
import com.velbedex.jinri.utils.DisplayUtils;
import com.velbedex.jinri.utils.StringUtils;
import com.velbedex.jinri.utils.c.StatusBarUtils;
import com.velbedex.jinri.utils.tips.TipsToast;
import com.velbedex.jinri.widget.TitleBar;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class MediaPreviewActivity extends BaseActivity implements View.OnClickListener, View.OnSystemUiVisibilityChangeListener {
    private FrameLayout titleBarLayout;
    private ViewPager viewPager;
    private ImageView selectImage;
    private TextView positionText,deleteText,selectNumText,confirmText;
    private RelativeLayout bottomBar;
    private TitleBar titleBar;

    private LocalMediaFolder folder;
    private MediaPagerAdapter pagerAdapter;
    /**
     * actionMode 0 is selection preview; 1 and 2 show delete instead, and 1 also hides the
     * position text. startPosition comes from the intent; currentPosition follows the selected
     * page and is what the select, confirm and delete handlers act on.
     */
    private int actionMode,startPosition,currentPosition;
    /**
     * After readIntent this is never null, but it may be empty, so index-based code checks its
     * size first.
     */
    private List<LocalMedia> medias;
    private Handler handler;
    private Subscription busSubscription;   /* 订阅 */
    private ListChangeCallback listChangeCallback;   /*  监听接口  */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_local_media_preview);
        init();
    }

    /**
     * The order matters: initViews reads actionMode, startPosition and medias set by readIntent,
     * and setListeners uses views found by initViews.
     */
    private void init() {
        readIntent();
        initViews();
        setListeners();
    }

    private void initViews(){
        positionText = (TextView) findViewById(R.id.preview_position);
        titleBarLayout = (FrameLayout) findViewById(R.id.title_bar_layout);
        deleteText = (TextView) findViewById(R.id.preview_delete);
        selectImage = (ImageView) findViewById(R.id.preview_select);
        confirmText = (TextView) findViewById(R.id.preview_confirm);
        selectNumText = (TextView) findViewById(R.id.preview_select_num);
        bottomBar = (RelativeLayout) findViewById(R.id.preview_bottom_bar);
        titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.setLeftBtnDrawable(R.drawable.live_full_screen_white);
        StatusBarUtils.adjustViewPadding(findViewById(R.id.title_bar_layout), this,0);
        //模式0：选择预览；其他模式显示删除和位置
        if (actionMode == 0) {
            deleteText.setVisibility(View.GONE);
            positionText.setVisibility(View.GONE);
            bottomBar.setVisibility(View.VISIBLE);
            selectImage.setVisibility(View.VISIBLE);
            // startPosition comes from the intent and is not range-checked, so an empty list or a
            // stale index would otherwise throw here.
            if (startPosition < medias.size()) {
                selectImage.setSelected(medias.get(startPosition).isSelected());
            }
            //单选则不显示
            if(MediaPicker.Builder.getInstance().maxCount==1){
                selectImage.setVisibility(View.GONE);
                selectNumText.setVisibility(View.GONE);
            }else {
                selectImage.setVisibility(View.VISIBLE);
                selectNumText.setVisibility(View.VISIBLE);
            }
        } else {
            bottomBar.setVisibility(View.GONE);
            deleteText.setVisibility(View.VISIBLE);
            positionText.setVisibility(View.VISIBLE);
            // Position is shown 1-based: startPosition 2 in a list of 5 reads "3 / 5".
            positionText.setText(String.format(Locale.getDefault(), "%d / %d", startPosition + 1, medias.size()));
            selectImage.setVisibility(View.GONE);
        }
        // Runs after the mode branch, so mode 1 ends with the position text hidden even though the
        // else branch showed it.
        if (actionMode == 1) {
            positionText.setVisibility(View.GONE);
        }
        viewPager = (ViewPager) findViewById(R.id.preview_viewpager);
        if (medias != null) {
            pagerAdapter = new MediaPagerAdapter(medias, this);
            if (medias instanceof ObservableArrayList) {
                // Both references are weak, so the list's callback does not keep the adapter or
                // this activity reachable through them.
                listChangeCallback = new ListChangeCallback(new WeakReference<>(pagerAdapter), new WeakReference<>(this));
                ((ObservableArrayList<LocalMedia>) medias).addOnListChangedCallback(listChangeCallback);
            }
            viewPager.setAdapter(pagerAdapter);
            if (startPosition < medias.size()) {
                viewPager.setCurrentItem(startPosition);
            }
            // Set even when startPosition is out of range; later handlers guard with
            // isValidPosition or a size check instead.
            currentPosition = startPosition;
        }
        // Seeds the badge from the current shared selection; later changes arrive through the
        // MediaSelectEvent subscription.
        updateSelectedCount(SelectionManager.getInstance().getSelectedMedias().size());
    }

    private void setListeners() {
        titleBar.setOnLeftBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitPreview();
            }
        });
        deleteText.setOnClickListener(this);
        confirmText.setOnClickListener(this);
        selectNumText.setOnClickListener(this);
        selectImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Selection toggles only for a valid page and a non-debounced click. Selecting
                // when the shared selection already holds maxSelectable items shows a toast with
                // that limit and leaves the mark unset.
                if (!DisplayUtils.isFastClick() && isValidPosition(currentPosition)) {
                    if (selectImage.isSelected()) {
                        SelectionManager.getInstance().deselect(medias.get(currentPosition), true);
                        selectImage.setSelected(false);
                    } else {
                        if (SelectionManager.getInstance().getSelectedMedias().size() >= GridMediaAdapter.maxSelectable ) {
                            TipsToast.getInstance().showFailure(String.format(Locale.getDefault(), Application.getInstance().getString(R.string.article_select_media_max_num), GridMediaAdapter.maxSelectable));
                        } else {
                            SelectionManager.getInstance().select(medias.get(currentPosition), true);
                            selectImage.setSelected(true);
                        }
                    }
                }
            }
        });
        // Every MediaSelectEvent recounts the whole shared selection on the main thread, so the
        // badge stays right even when the change came from another screen.
        busSubscription = RxBus.getInstance().toObservable(MediaSelectEvent.class).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<MediaSelectEvent>() {
            @Override
            public void call(MediaSelectEvent event) {
                updateSelectedCount(SelectionManager.getInstance().getSelectedMedias().size());
            }
        });

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                updatePosition(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(this);
    }

    /**
     * position must be a valid index; medias.get throws otherwise, so callers pass only pager
     * positions or checked indexes.
     */
    private void updatePosition(int position) {
        currentPosition = position;
        selectImage.setSelected(medias.get(position).isSelected());
        positionText.setText(String.format(Locale.getDefault(), "%d / %d", position + 1, medias.size()));
    }

    /**
     * Extras default to mode 0 and index 0. With a non-empty "folder" path, a "media_list" extra
     * still wins, and the folder's own list is used only when that extra is missing. A missing
     * list becomes an empty one.
     */
    private void readIntent() {
        if (getIntent() != null) {
            actionMode = getIntent().getIntExtra("action_mode", 0);
            startPosition = getIntent().getIntExtra("start_position", 0);
            String path = getIntent().getStringExtra("folder");
            if (!StringUtils.isEmpty((CharSequence) path)) {
                folder = LocalMediaLoader.getInstance().findFolderByPath(path);
                medias = getIntent().getParcelableArrayListExtra("media_list");
                if (medias == null && folder != null) {
                    medias = folder.getMedias();
                }
            } else {
                medias = getIntent().getParcelableArrayListExtra("media_list");
            }

        }
        if (medias == null) {
            medias = new ArrayList<>();
        }
    }

    @Override
    public void onClick(View v) {
        if (!DisplayUtils.isFastClick()) {
            switch (v.getId()) {
                // Confirm and tapping the count badge share this path. If nothing is selected yet
                // and the shown item is not selected, that item is selected first, so confirming
                // while viewing one item returns it. On an empty list nothing is posted and the
                // screen stays open.
                case R.id.preview_confirm:                        /* 确认 */
                case R.id.preview_select_num:
                    if (currentPosition < medias.size()) {
                        LocalMedia media = medias.get(currentPosition);
                        if (SelectionManager.getInstance().getSelectedMedias().size() == 0 && !media.isSelected()) {
                            SelectionManager.getInstance().select(media, true);
                        }
                        RxBus.getInstance().post(new MediaListEvent(0, true, SelectionManager.getInstance().getSelectedMedias(), true));
                        exitPreview();
                    }
                    break;
                case R.id.preview_delete:                          /* 编辑 删除 */
                    // Example: deleting index 0 of 3 moves to index 0 (the old second item), and
                    // deleting index 2 of 3 moves to index 1. Deleting the only item leaves index
                    // 0 invalid, so the preview exits. The removed item is posted in every case.
                    if ((actionMode == 2 || actionMode == 1)
                            && !CollectionUtils.isEmpty(medias)) {

                        int removeIndex = viewPager.getCurrentItem();
                        LocalMedia media = medias.remove(removeIndex);
                        // Because getItemPosition returns POSITION_NONE, this rebuilds every live
                        // page, so the pager drops the removed item at once.
                        viewPager.getAdapter().notifyDataSetChanged();
                        int newPosition = removeIndex - 1 >= 0 ? removeIndex - 1 : 0;
                        if (!isValidPosition(newPosition)) {
                            exitPreview();
                        } else {
                            viewPager.setCurrentItem(newPosition);
                            updatePosition(newPosition);
                        }
                        RxBus.getInstance().post(new LocalMediaParams(getClass(),media));
                    }
                    break;
                // Each page's image view has this activity as its click listener, set in
                // MediaPagerAdapter.instantiateItem.
                case R.id.touchImageView:
                    toggleFullScreen();
                    break;
            }
        }
    }

    private boolean isValidPosition(int position) {
        return position >= 0 && position < medias.size();
    }


    private void updateSelectedCount(int selectCount) {
        if (selectCount > 0) {
            selectNumText.setText(String.valueOf(selectCount));
            selectNumText.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the badge's space in the bottom bar, so
            // neighbouring views do not shift as the count reaches zero.
            selectNumText.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (busSubscription != null && !busSubscription.isUnsubscribed()) {
            busSubscription.unsubscribe();
        }
        //移除监听
        if (listChangeCallback != null && medias != null && medias instanceof ObservableArrayList) {
            ((ObservableArrayList<LocalMedia>) medias).removeOnListChangedCallback(listChangeCallback);
        }
    }

    @Override
    public boolean isLightStatusBar() {
        return false;
    }

    /**
     * Reacts only to removals, by refreshing the pager. If the adapter has been collected, get()
     * returns null, and the resulting exception is caught and printed.
     */
    private static class ListChangeCallback extends MediaList.ListCallback {
        private WeakReference<MediaPagerAdapter> adapterRef;
        private WeakReference<MediaPreviewActivity> activityRef;
        public ListChangeCallback(WeakReference<MediaPagerAdapter> adapterRef, WeakReference<MediaPreviewActivity> activityRef) {
            this.adapterRef = adapterRef;
            this.activityRef = activityRef;
        }
        @Override
        public void onItem(MediaList sender) {
        }
        @Override
        public void insert(MediaList sender, int fromIndex, int count) {

        }

        @Override
        public void remove(MediaList sender, int fromIndex, int count) {
            try {
                adapterRef.get().notifyDataSetChanged();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void change(MediaList sender, int fromIndex, int count, int position) {
        }

        @Override
        public void move(MediaList sender, int fromPosition, int toPosition) {

        }
    }

    /**
     * Holds the last visibility seen, so the XOR below shows which flags changed. If LOW_PROFILE
     * was set and has just been cleared, the system UI is shown again and both bars are restored
     * to match.
     */
    int systemUiFlags = View.SYSTEM_UI_FLAG_VISIBLE;
    @Override
    public void onSystemUiVisibilityChange(int visibility) {
        int diff = systemUiFlags ^ visibility;
        systemUiFlags = visibility;
        if ((diff & View.SYSTEM_UI_FLAG_LOW_PROFILE) != 0
                && (visibility & View.SYSTEM_UI_FLAG_LOW_PROFILE) == 0) {
            setFullScreen(true);
            titleBarLayout.setVisibility(View.VISIBLE);
            if (actionMode == 0) bottomBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Base flags that let content lay out under the system bars without relayout when the bars
     * appear or hide.
     */
    int fullscreenFlags =  View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
    Runnable hideUiRunnable = new Runnable() {
        @Override
        public void run() {
            setFullScreen(false);
        }
    };

    /**
     * Despite the name, true applies only the layout flags, so the system bars show. false adds
     * LOW_PROFILE and FULLSCREEN, which dims the bars and hides the status bar. A pending
     * hideUiRunnable is cancelled whenever the bars are shown or the flags would not change.
     */
    void setFullScreen(boolean fullScreen) {
        // Below API level M this does nothing, while toggleBars still toggles the in-app bars.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int flags = fullscreenFlags;
            if(!fullScreen) flags |= View.SYSTEM_UI_FLAG_LOW_PROFILE | View.SYSTEM_UI_FLAG_FULLSCREEN;
            boolean unchanged = flags == getWindow().getDecorView().getSystemUiVisibility();
            if (unchanged || fullScreen) {
                Handler handler = getHandler();;
                if(handler!=null) handler.removeCallbacks(hideUiRunnable);
            }
            getWindow().getDecorView().setSystemUiVisibility(flags);
        }
    }

    /**
     * Created lazily on first use, on the thread that first calls it.
     */
    private Handler getHandler() {
        if (handler == null) {
            handler = new Handler();
        }
        return handler;
    }

    private void toggleFullScreen() {
        // If LOW_PROFILE is currently set (the UI is hidden), passes true to show it; otherwise
        // passes false to hide it. The in-app bars toggle in step.
        setFullScreen((getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LOW_PROFILE) != 0);
        toggleBars();
    }
    private void toggleBars() {
        if (titleBarLayout.getVisibility() == View.VISIBLE) {
            titleBarLayout.setVisibility(View.GONE);
        } else {
            titleBarLayout.setVisibility(View.VISIBLE);
        }
        // Only mode 0 toggles the bottom bar; the other modes keep it gone from initViews onward.
        if(actionMode == 0){
            if (bottomBar.getVisibility() == View.VISIBLE) {
                bottomBar.setVisibility(View.GONE);
            } else {
                bottomBar.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * A non-static inner class, so each page can use the enclosing activity as its click listener.
     * Every page is rebuilt on each data change; see getItemPosition.
     */
    private class  MediaPagerAdapter extends PagerAdapter{
        private Context context;
        private List<LocalMedia> medias;

        public MediaPagerAdapter(List<LocalMedia> medias, Context context) {
            this.medias = medias;
            this.context = context;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Builds one page per item. The file path is wrapped with the FILE scheme, used as the
            // view tag and as the load source, and GIF playback is enabled when the path ends in
            // "gif".
            LocalMedia media = medias.get(position);
            View item = LayoutInflater.from(context).inflate(R.layout.layout_preview_image,null,false);
            AutoRotateTouchImagePreviewView imagePreviewView = (AutoRotateTouchImagePreviewView) item.findViewById(R.id.touchImageView);
            imagePreviewView.setOnClickListener(MediaPreviewActivity.this);
            imagePreviewView.setSupportGif(true);
            String previewUrl = Scheme.FILE.wrap(media.getPath());
            imagePreviewView.setTag(previewUrl);
            imagePreviewView.load(previewUrl,  ImageType.SMALL_IMAGE,  previewUrl,null,0,previewUrl.endsWith("gif"));
            container.addView(item);
            return item;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View)object);
        }

        @Override
        public int getCount() {
            return medias.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
        @Override
        public int getItemPosition(Object object) {
            //每次都重建页面，notifyDataSetChanged之后页面才会刷新
            return POSITION_NONE;
        }
    }
}
