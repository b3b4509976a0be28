/*
 * Shows a grid of chosen image paths plus an "add" tile, and the host activity gets PhotoListener
 * calls. selectedPaths is one list shared with PhotoAdapter. addPhoto, removePhoto and resetPhotos
 * edit it, keep the "add" entry last while there are fewer than maxCount photos, and then notify
 * the adapter. Tapping "add" opens MediaPicker, and tapping a photo opens a preview of every real
 * path. RxBus events subscribed in onCreate remove a photo or replace the whole selection until
 * the fragment detaches. The host activity must implement PhotoListener, and onCreateView must run
 * before the add and remove methods, which use selectedPaths and adapter.
 */
package com.velbedex.jinri.module.pubarticle;

import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.velbedex.fresco.drawee.backends.pipeline.Fresco;
import com.velbedex.fresco.drawee.drawable.ScalingUtils;
import com.velbedex.fresco.drawee.generic.GenericDraweeHierarchy;
import com.velbedex.fresco.drawee.generic.GenericDraweeHierarchyBuilder;
import com.velbedex.fresco.drawee.interfaces.DraweeController;
import com.velbedex.fresco.drawee.view.SimpleDraweeView;
import com.velbedex.fresco.imagepipeline.request.ImageRequestBuilder;
import com.velbedex.jinri.R;
import com.velbedex.jinri.common.lifecycle.RxFragment;
import com.velbedex.jinri.common.rx.RxBus;
import com.velbedex.jinri.module.mediasource.MediaPicker;
import com.velbedex.jinri.module.mediasource.event.MediaListEvent;
import com.velbedex.jinri.module.mediasource.model.LocalMedia;
import com.velbedex.jinri.module.mediasource.navigation.MediaPreviewIntent;
import com.velbedex.jinri.module.pubarticle.event.LocalMediaParams;
import com.velbedex.jinri.system.Application;
import com.velbedex.jinri.utils.CollectionUtils;
import com.velbedex.jinri.utils.DisplayUtils;
import com.velbedex.jinri.utils.UrlUtils;
import com.trello.rxlifecycle.android.FragmentEvent;

import java.util.ArrayList;
import java.util.List;

public class PhotoAttachmentFragment extends RxFragment {
    private PhotoAdapter adapter;
    private GridView gridView;
    private PhotoListener listener;
    private ArrayList<String> selectedPaths;

    private int itemWidth = 0;
    private int itemHeight = 0;
    private int spacing = 0;
    /**
     * Read in onCreateView, addPhoto and removePhoto to decide whether the "add" tile is shown.
     */
    private int maxCount = 9;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        spacing = Application.getInstance().getResources().getDimensionPixelOffset(R.dimen.ds6);
        // Four square tiles across the screen, less three gaps and two side margins. Example:
        // screen width 1080, spacing 12 and side margin 60 give (1080 - 36 - 120) / 4 = 231
        // pixels.
        itemWidth = itemHeight = (DisplayUtils.getScreenWidth() - spacing * 3 -
                Application.getInstance().getResources().getDimensionPixelOffset(R.dimen.ds30) * 2) / 4;
        // Subscribing here happens before any view exists, so the handlers check adapter or rely
        // on later setup.
        subscribeEvents();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The host activity must implement PhotoListener, or this cast throws ClassCastException.
        listener = (PhotoListener) getActivity();
        View view = inflater.inflate(R.layout.fragment_photo_attachment, container, false);
        // The list survives view recreation. Only the first call creates it.
        if (selectedPaths == null) {
            selectedPaths = new ArrayList<>();
        }

        // For example, with 9 as the max, 8 photos give 9 entries including the tile, while 9
        // photos get no tile.
        if (!selectedPaths.contains("add") && selectedPaths.size() < maxCount) {
            selectedPaths.add("add");
        }

        gridView = (GridView) view.findViewById(R.id.fragment_photo_attachment_gridview);
        gridView.setHorizontalSpacing(spacing);
        gridView.setVerticalSpacing(spacing);

        // The adapter holds this same list, so later edits show up after notifyDataSetChanged.
        adapter = new PhotoAdapter(selectedPaths);
        gridView.setAdapter(adapter);

        return view;
    }

    /**
     * Changing the max does not trim the list or move the tile. It takes effect on the next add,
     * remove or view creation.
     */
    public void setMaxCount(int max) {
        maxCount = max;
    }

    /**
     * A null list is ignored. Each path goes through addPhoto, so duplicates are skipped and the
     * listener hears about each new path.
     */
    public void addPhotos(List<String> paths) {
        if (paths != null) {
            for (String path : paths) {
                addPhoto(path);
            }
        }
    }

    public List<String> getPhotos() {
        return getPhotoPaths();
    }

    /**
     * Returns a new list without the "add" entry, so callers cannot change the grid through it.
     */
    private List<String> getPhotoPaths() {
        ArrayList<String> list = new ArrayList<>();
        for (String path : selectedPaths) {
            if (!"add".equals(path)) {
                list.add(path);
            }
        }
        return list;
    }

    /**
     * Counts entries with the "add" tile included. So [add] gives true, [photo, add] gives false,
     * and a lone photo with no tile gives true. It is false before onCreateView.
     */
    public boolean hasAtMostOnePhoto() {
        return selectedPaths != null && selectedPaths.size() <= 1;
    }

    public void removePhoto(String path) {
        if (selectedPaths != null && selectedPaths.contains(path)) {
            // If the list was full with no tile, dropping one photo brings it below the max, and
            // the tile is appended again.
            selectedPaths.remove(path);
            if (selectedPaths.size() < maxCount) {
                if (!selectedPaths.contains("add")) {
                    selectedPaths.add("add");
                }
            }

            adapter.notifyDataSetChanged();
        }

        // Called even when the path was not in the list.
        listener.onPhotoRemoved(path);
    }

    public void addPhoto(String realSelectPath) {
        // A path already present is ignored, with no listener call.
        if (!selectedPaths.contains(realSelectPath)) {
            selectedPaths.add(realSelectPath);
            // Removing and re-appending the tile keeps it after the newly added photo.
            selectedPaths.remove("add");

            if (selectedPaths.size() < maxCount) {
                selectedPaths.add("add");
            }

            adapter.notifyDataSetChanged();
            listener.onPhotoAdded(realSelectPath);
        }
    }

    /**
     * Leaves only the "add" tile. The listener gets no onPhotoRemoved call for the cleared paths.
     */
    private void resetPhotos() {
        selectedPaths.clear();
        selectedPaths.add("add");
        adapter.notifyDataSetChanged();
    }

    private class PhotoAdapter extends BaseAdapter {
        private List<String> items;

        public PhotoAdapter(List<String> paths) {
            this.items = paths;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            for (String path : selectedPaths) {
            }

            // Only new rows get the fixed tile size and a ViewHolder. Recycled rows keep both.
            if (convertView == null) {
                convertView = View.inflate(getActivity(), R.layout.fragment_photo_attachment_item, null);
                ViewGroup.LayoutParams layoutParams = convertView.getLayoutParams();
                if (layoutParams == null) {
                    layoutParams = new AbsListView.LayoutParams(itemWidth, itemHeight);
                } else {
                    layoutParams.width = itemWidth;
                    layoutParams.height = itemHeight;
                }

                convertView.setLayoutParams(layoutParams);
                convertView.setTag(new ViewHolder(convertView));
            }

            final ViewHolder vh = (ViewHolder) convertView.getTag();
            DisplayUtils.setImageResource(vh.closeButton, DisplayUtils.ICON_CLOSE);;
            // Set on every bind. At click time it reads the tag that is set on the close button at
            // the end of this method.
            vh.closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (selectedPaths != null && !selectedPaths.isEmpty()) {
                        removePhoto(v.getTag().toString());
                    }
                }
            });

            final String path = getItem(position).toString();

            vh.image.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.GOLODEN_SELETION);
            // The "add" tile hides the close button and shows a static drawable instead of a
            // loaded image.
            if (path.equals("add")) {
                vh.closeButton.setVisibility(View.GONE);
                vh.image.setImageResource(R.drawable.article_add_pic);
            } else {
                // http URLs load through a Fresco controller that reuses the old one. Local paths
                // are decoded at tile size.
                if (UrlUtils.isHttpUrl(path)) {
                    DraweeController controller = Fresco.newDraweeControllerBuilder()
                            .setCallerContext(null)
                            .setImageRequest(ImageRequestBuilder.newBuilderWithSource(Uri.parse(path)).build())
                            .setOldController(vh.image.getController())
                            .build();
                    vh.image.setController(controller);
                    vh.closeButton.setVisibility(View.VISIBLE);
                } else {
                    PubArticleImageLoader.loadLocalImage(vh.image, path, itemWidth, itemHeight, false);
                    vh.closeButton.setVisibility(View.VISIBLE);
                }
            }

            // The click handler below reads this tag to tell the "add" tile apart from a photo.
            vh.image.setTag(path);
            vh.image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A second tap in quick succession is dropped.
                    if (DisplayUtils.isFastDoubleClick()) {
                        return;
                    }

                    if (v.getTag().toString().equals("add")) {
                        openPicker();
                    } else {
                        // 转换成LocalMedia，加载大图
                        ArrayList<LocalMedia> mediaItems = new ArrayList<>();
                        List<String> realSelectPaths = getPhotoPaths();
                        for (String selectedPath : realSelectPaths) {
                            LocalMedia media = new LocalMedia();
                            media.setPath(selectedPath);
                            mediaItems.add(media);
                        }

                        // Because the "add" tile is last, the adapter position equals this photo's
                        // index in the real path list handed to the preview.
                        MediaPreviewIntent.newIntent(
                                getActivity(),
                                2,
                                mediaItems,
                                position).start();
                    }
                }
            });

            vh.closeButton.setTag(getItem(position));
            return convertView;
        }

        public class ViewHolder {
            public SimpleDraweeView image;
            public ImageView closeButton;
            View itemView;

            public ViewHolder(View itemView) {
                this.itemView = itemView;
                image = (SimpleDraweeView) itemView.findViewById(R.id.image);

                // Each holder builds its own hierarchy, with a placeholder that shows until the
                // image loads.
                Drawable placeholder = getActivity().getResources().getDrawable(R.drawable.article_icon_picture_default);
                GenericDraweeHierarchy hierarchy = new GenericDraweeHierarchyBuilder(getActivity().getResources())
                        .setPlaceholderImage(placeholder)
                        .setActualImageScaleType(ScalingUtils.ScaleType.GOLODEN_SELETION)
                        .build();
                image.setHierarchy(hierarchy);

                closeButton = (ImageView) itemView.findViewById(R.id.image_close);
            }
        }
    }

    /**
     * Current photos are passed in as the preselected media. The picker's limit is 9 whatever
     * maxCount holds.
     */
    private void openPicker() {
        List<String> paths = getPhotoPaths();
        if (!CollectionUtils.isEmpty(paths)) {
            ArrayList<LocalMedia> selected = new ArrayList<>(paths.size());
            for (String path : paths) {
                LocalMedia media = new LocalMedia();
                media.setPath(path);
                selected.add(media);
            }

            MediaPicker.with(getActivity())
                    .setFrom(MediaPicker.FROM_ARTICLE_EDIT)
                    .setShowCamera(true)
                    .setMediaType(0)
                    .setMaxCount(9)
                    .setSelectedMedia(selected)
                    .start();
        } else {
            MediaPicker.with(getActivity())
                    .setFrom(MediaPicker.FROM_ARTICLE_EDIT)
                    .setShowCamera(true)
                    .setMediaType(0)
                    .setMaxCount(9)
                    .start();
        }
    }

    public interface PhotoListener {
        public void onPhotoAdded(String path);
        public void onPhotoRemoved(String path);
    }

    private void subscribeEvents() {
        // bindUntilEvent ends the subscription when the fragment detaches, so events after detach
        // do not reach the grid.
        RxBus.getInstance().toObservable(LocalMediaParams.class).compose(bindUntilEvent(FragmentEvent.DETACH)).subscribe(new rx.functions.Action1() {
            @Override
            public void call(Object o) {
                handleMedia((LocalMediaParams)o);
            }

            public void handleMedia(LocalMediaParams params) {
                LocalMedia media = params.media;
                // Skipped when the selection is empty or the view has not been created yet.
                if (media != null &&
                        !CollectionUtils.isEmpty(selectedPaths) &&
                        adapter != null) {
                    removePhoto(media.getPath());
                    adapter.notifyDataSetChanged();
                }
            }
        });

        RxBus.getInstance().toObservable(MediaListEvent.class).compose(bindUntilEvent(FragmentEvent.DETACH)).subscribe(new rx.functions.Action1() {
            @Override
            public void call(Object o) {
                handleMediaList((MediaListEvent)o);
            }

            public void handleMediaList(MediaListEvent event) {
                // Only successful events with a media list and type 0 are handled. The old
                // selection is cleared, then each picked path is added through addPhoto, so each
                // one fires onPhotoAdded.
                if (event.isSuccess() &&
                        event.getMediaList() != null &&
                        event.getType() == 0) {
                    resetPhotos();
                    for (LocalMedia selectedMedia : event.getMediaList()) {
                        addPhoto(selectedMedia.getPath());
                    }
                }
            }
        });
    }
}
