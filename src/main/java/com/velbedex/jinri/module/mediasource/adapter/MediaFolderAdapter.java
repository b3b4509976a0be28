/*
 * Binds a list of LocalMediaFolder rows into a RecyclerView, showing each folder's name, its media
 * count in parentheses and a cover picture. Binding first sets a default bitmap and stores the
 * folder's cover path as the image view's tag. It then resolves the cover on a ThreadHelper
 * executor and hands the result to Fresco on the main thread. The tag links that late result to
 * the right row, because a recycled holder may be bound to another folder before the result
 * arrives. Taps go to an optional OnFolderClickListener, and the decode size is read once from a
 * dimension resource and reused.
 */
package com.velbedex.jinri.module.mediasource.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velbedex.fresco.drawee.backends.pipeline.Fresco;
import com.velbedex.fresco.drawee.view.SimpleDraweeView;
import com.velbedex.fresco.imagepipeline.common.ResizeOptions;
import com.velbedex.fresco.imagepipeline.request.ImageRequest;
import com.velbedex.fresco.imagepipeline.request.ImageRequestBuilder;
import com.velbedex.jinri.R;
import com.velbedex.jinri.log.UploadLogger;
import com.velbedex.jinri.module.mediasource.navigation.ThumbnailHelper;
import com.velbedex.jinri.module.mediasource.model.LocalMediaFolder;
import com.velbedex.jinri.system.Application;
import com.velbedex.jinri.thread.ThreadHelper;
import com.velbedex.jinri.utils.BitmapUtils;
import com.velbedex.jinri.utils.DisplayUtils;

import java.util.List;
import java.util.Locale;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;

/**
 *
 * 功能描述：媒体文件夹列表适配器
 */
public class MediaFolderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<LocalMediaFolder> folders;
    private Context context;
    public MediaFolderAdapter(Context context, List<LocalMediaFolder> folders) {
        this.folders = folders;
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new FolderViewHolder(LayoutInflater.from(context)
                .inflate(R.layout.layout_media_folder, parent, false));
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // Guards against a position past the current list size; such a row keeps whatever an
        // earlier bind put in it.
        if (position < folders.size()) {
            final LocalMediaFolder folder = folders.get(position);
            ((FolderViewHolder) holder).focusNumView.setText(folder.getName());
            ((FolderViewHolder) holder).countView.setText(String.format(Locale.getDefault(), "(%d)", folder.getMediaNum()));
            ((FolderViewHolder) holder).coverView.setImageBitmap(BitmapUtils.decodeResource(context, R.drawable.article_icon_picture_default));
            ((FolderViewHolder) holder).coverView.setTag(folder.getCoverPath());
            // The placeholder is shown first; the real cover is applied only once its path has
            // been resolved.
            loadCover(((FolderViewHolder) holder).coverView, null);
            // Folders with a null or empty cover path stop here and keep the default bitmap. For
            // the others, the map step runs on the background executor and the subscriber runs on
            // the main thread.
            Observable.just(folder).filter(new Func1<LocalMediaFolder, Boolean>() {
                    @Override
                    public Boolean call(LocalMediaFolder localMediaFolder) {
                        return !TextUtils.isEmpty(localMediaFolder.getCoverPath());
                    }
                }).observeOn(rx.schedulers.Schedulers.from(ThreadHelper.getExecutor(12)))
                .map(new Func1<LocalMediaFolder, String>() {
                    @Override
                    public String call(LocalMediaFolder folder) {
                        // Type 0 uses the stored path as it is; any other type asks
                        // ThumbnailHelper for a thumbnail path using the numeric cover id. A cover
                        // id that is not a valid long makes parseLong throw, and RxJava routes
                        // that to the error handler below.
                        return folder.getType() == 0 ? folder.getCoverPath() :
                                ThumbnailHelper.resolveThumbnailPath(folder.getCoverPath(), Long.parseLong(folder.getCoverId()));
                    }
                })
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Action1<String>() {
            @Override
            public void call(String cover) {
                // The result is applied only if the view's tag still equals this folder's cover
                // path. Otherwise the holder was rebound while the path was being resolved, and
                // applying it would show another folder's cover.
                if (!TextUtils.isEmpty(cover) && !TextUtils.isEmpty((String)((FolderViewHolder) holder).coverView.getTag())
                        && ((FolderViewHolder) holder).coverView.getTag().equals(folder.getCoverPath())) {
                    loadCover(((FolderViewHolder) holder).coverView, cover);
                }
            }

        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                // Errors are only logged, and only when logging is on; a null message is logged as
                // the word exception.
                if (DisplayUtils.isLogEnabled()) {
                    UploadLogger.logDebug("MediaFolderAdapter", throwable.getMessage() == null ? "exception" : throwable.getMessage());
                }
            }
        });

            holder.itemView.setBackgroundResource(R.drawable.setting_view_bg_selector);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clicks inside the fast-click window, or with no listener set, are dropped.
                    // The folder captured at bind time is passed, not one looked up again by
                    // position.
                    if (!DisplayUtils.isFastClick() && listener != null) {
                        listener.onFolderClick(folder);
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return folders.size();
    }
    /**
     * Cached cover edge in pixels; -1 means it has not yet been read from resources, and
     * createResizeOptions fills it on first use.
     */
    private int selectedPosition = -1;
    private String tag = "MediaFolderAdapter";
    private OnFolderClickListener listener;
    public MediaFolderAdapter setListener(OnFolderClickListener listener) {
        this.listener = listener;
        return this;
    }
    /**
     * A null cover returns at once, so the earlier call with null leaves the default bitmap in
     * place.
     */
    private void loadCover(SimpleDraweeView view, String cover) {
        if (cover == null) {
            return;
        }
        loadImage(view, cover, createResizeOptions());
    }
    public static void loadImage(SimpleDraweeView imageView, String pic, ResizeOptions resizeOptions) {
        ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(Uri.parse("file://" + pic))
                .setResizeOptions(resizeOptions)
                .build();
        imageView.setController(
                Fresco.newDraweeControllerBuilder()
                        .setImageRequest(imageRequest)
                        .setOldController(imageView.getController())
                        .build());
    }

    /**
     * Both sides of the ResizeOptions use the same dimension, giving a square decode-size hint.
     * The resource is read only while the cached field is still -1.
     */
    private ResizeOptions createResizeOptions() {
        ResizeOptions resizeOptions = null;
        if (selectedPosition == -1) {
            selectedPosition = Application.getInstance().getResources().getDimensionPixelOffset(R.dimen.article_media_folder_image_size);
        }
        resizeOptions = new ResizeOptions(selectedPosition, selectedPosition);

        return resizeOptions;
    }


    public class FolderViewHolder extends RecyclerView.ViewHolder {
        private TextView focusNumView;
        private TextView countView;
        private SimpleDraweeView coverView;

        public FolderViewHolder(View itemView) {
            super(itemView);
            focusNumView = (TextView) itemView.findViewById(R.id.focus_num);
            countView = (TextView) itemView.findViewById(R.id.count);
            coverView = (SimpleDraweeView) itemView.findViewById(R.id.image);
        }
    }

    public interface OnFolderClickListener {
        void onFolderClick(LocalMediaFolder folder);
    }
}
