/*
 * Binds one media folder's items to a RecyclerView grid, with an optional camera cell at position
 * 0 when showCamera is set. Folder position 0 gets image cells with a selection badge. Any other
 * folder gets video cells with a duration label and a thumbnail, whose path is resolved on a
 * worker thread and loaded on the main thread. Image taps toggle selection through
 * SelectionManager, up to maxSelectable. Video and camera taps go to the listeners given to
 * setSelectListener and setCameraListener. Every constructor overwrites the static maxSelectable
 * and showCamera from MediaPicker.Builder, so all adapters share the latest values.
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
import com.velbedex.jinri.module.mediasource.LocalMediaLoader;
import com.velbedex.jinri.module.mediasource.MediaPicker;
import com.velbedex.jinri.module.mediasource.camera.SelectionManager;
import com.velbedex.jinri.module.mediasource.model.LocalMedia;
import com.velbedex.jinri.module.mediasource.model.LocalMediaFolder;
import com.velbedex.jinri.module.mediasource.navigation.ThumbnailHelper;
import com.velbedex.jinri.module.pubarticle.videocompress.VideoCompressConfig;
import com.velbedex.jinri.system.Application;
import com.velbedex.jinri.thread.ThreadHelper;
import com.velbedex.jinri.utils.DisplayUtils;
import com.velbedex.jinri.utils.PropertiesSafeWrapper;
import com.velbedex.jinri.utils.StringUtils;
import com.velbedex.jinri.utils.tips.TipsToast;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Locale;

import rx.Observable;

public class GridMediaAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
  public static int maxSelectable = 9;
  public static boolean showCamera=true;

  /**
   * View types returned by getItemViewType; the camera types are used only for position 0.
   */
  private final int typeImage =0;
  private final int typeVideo =1;
  private final int typeCameraImage=2;
  private final int typeCameraVideo=3;
  private List<LocalMedia> medias;
  private LocalMediaFolder folder;
  private Context context;
  private int folderPosition;
  private Marker itemListener=null;
  private OnCameraClickListener cameraListener=null;
  private OnMediaClickListener selectListener=null;
  /**
   * Square thumbnail edge in pixels, -1 until getThumbSize first computes a quarter of the screen
   * width.
   */
  private int thumbSize=-1;

  private String tag="GridMediaAdapter";

  private boolean compressEnabled=false;

  public GridMediaAdapter(int position, Context context, LocalMediaFolder folder) {
    super();
    medias = folder.getMedias();
    folderPosition = position;
    this.folder = folder;
    this.context = context;
    compressEnabled=LocalMediaLoader.getInstance().loaded;
    maxSelectable = MediaPicker.Builder.getInstance().maxCount;
    showCamera = MediaPicker.Builder.getInstance().showCamera;
  }

  //切换folder
  public void setFolder(LocalMediaFolder folder) {
    this.folder=folder;
    this.medias=folder.getMedias();
    // The item count can change with the new folder, so all cells are rebound; folderPosition is
    // kept, so the view types stay as the constructor set them.
    notifyDataSetChanged();
  }

  public interface Marker {
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

    // Stays null for any view type other than the four below.
    RecyclerView.ViewHolder holder = null;

    switch (viewType) {
      case typeImage:
        holder=new ImageHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_media_grid_image,parent,false));
        break;
      case typeVideo:
        holder=new VideoHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_media_grid_video,parent,false));
        break;
      case typeCameraImage:
        holder=new CameraImageHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_media_grid_image_camera,parent,false));
        break;
      case typeCameraVideo:
        holder=new CameraVideoHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_media_grid_video_camera,parent,false));
        break;
    }
    return holder;
  }

  /**
   * Only ImageHolder cells carry the badge: a selected media shows its selected index on the
   * selected background, an unselected one an empty label on the normal background.
   */
  protected void bindSelection(final RecyclerView.ViewHolder holder, final LocalMedia media) {
    if (holder instanceof ImageHolder) {
      ImageHolder imageHolder = (ImageHolder) holder;
      if (media.isSelected()) {
        imageHolder.checkBox.setText(String.valueOf(media.getSelectedIndex()));
        imageHolder.checkBox.setBackgroundResource(R.drawable.article_select_item_bg);
      } else {
        imageHolder.checkBox.setText("");
        imageHolder.checkBox.setBackgroundResource(R.drawable.article_button_select_normal);
      }

    }
  }

  @Override
  public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
    // With the camera cell at position 0, adapter position p shows medias index p - 1, e.g.
    // position 3 shows medias.get(2).
    final int offset= showCamera ?1:0;
    switch (getItemViewType(position)) {
      case typeImage:
        final LocalMedia media = medias.get(position - offset);
        if (media != null) {
          loadThumbnail(((ImageHolder) holder).image, media.getPath());

          //select mode
          if (MediaPicker.Builder.getInstance().maxCount == 1) {
            ((ImageHolder) holder).checkBox.setVisibility(View.GONE);
          }
          // Badge text and background are set on every bind because holders are recycled between
          // media.
          bindSelection(holder, media);

          ((ImageHolder) holder).image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              new PropertiesSafeWrapper();
              if (media.isSelected()) {
                // The selection model is updated first, and bindSelection then redraws this cell's
                // badge from it.
                SelectionManager.getInstance().deselect(media,true);
                bindSelection(holder,media);
              } else if (SelectionManager.getInstance().getSelectedMedias().size() >= maxSelectable) {
                TipsToast.getInstance().showFailure(String.format(
                    Locale.getDefault(),
                    Application.getInstance().getString(R.string.article_select_media_max_num),
                    maxSelectable
                ));
              } else {
                SelectionManager.getInstance().select(media,true);
                bindSelection(holder,media);
                // In single-select mode (maxCount == 1) a pick goes straight to the listener, with
                // the adapter position rather than the medias index.
                if (selectListener != null && MediaPicker.Builder.getInstance().maxCount == 1) {
                  selectListener.onMediaClick(folderPosition, position, media, folder);
                }
              }
            }
          });

          DisplayUtils.setWidth(((ImageHolder) holder).checkBox, DisplayUtils.dp(25));

        }
        break;
      case typeVideo:
        final LocalMedia videoMedia = medias.get(position - offset);
        if (videoMedia != null) {
          ((VideoHolder) holder).video.setTag(videoMedia.getPath());
          // A load with a null path is requested before the real thumbnail is known, replacing the
          // controller left on a recycled view by the previous media.
          loadThumbnail(((VideoHolder) holder).video, null);
          // The path is resolved on ThreadHelper executor 12 and delivered on the main thread.
          // RxLifecycle binds the work to the view, so it ends when the view detaches.
          // ThumbnailFunc holds the adapter only through a WeakReference.
          Observable.just(videoMedia).observeOn(rx.schedulers.Schedulers.from(ThreadHelper.getExecutor(12)))
              .compose(com.trello.rxlifecycle.android.RxLifecycleAndroid.bindView(((VideoHolder) holder).video))
              .map(new ThumbnailFunc(new WeakReference<GridMediaAdapter>(this)))
              .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new rx.functions.Action1() { @Override
          public void call(Object o) {
            showThumbnail((String) o);
          }

            public void showThumbnail(String thumbnail) {
              if (!TextUtils.isEmpty(thumbnail)) {
                // The tag check drops a result if the holder was rebound to another video while
                // the path was being resolved.
                Object tag = ((VideoHolder) holder).video.getTag();
                if (tag != null && tag instanceof String && ((String) tag)
                    .equals(videoMedia.getPath())) {
                  loadThumbnail(((VideoHolder) holder).video, thumbnail);//图片已经被设置未空了
                }
              }
            }

          });

          ((VideoHolder) holder).duration.setText(formatDuration(videoMedia.getDuration() / 1000));

          ((VideoHolder) holder).video.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
              // Taps that DisplayUtils.isFastClick reports are ignored.
              if (DisplayUtils.isFastClick()) {
                return;
              }
              if (selectListener != null) {
                selectListener
                    .onMediaClick(folderPosition, position, videoMedia, folder);
              }
            }
          });

          // Both the label and this check use getDuration() / 1000; wrap is shown only when that
          // quotient exceeds getDefaultFrameRate().
          if (videoMedia.getDuration() / 1000
              > VideoCompressConfig.getDefaultFrameRate()) {
            ((VideoHolder) holder).wrap.setVisibility(View.VISIBLE);
          } else {
            ((VideoHolder) holder).wrap.setVisibility(View.GONE);
          }

        }
        break;
      case typeCameraImage:
        holder.itemView.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            if (DisplayUtils.isFastClick()) {
              return;
            }
              // The image camera cell refuses to open once the selection is full, with the same
              // toast as the image cells; the video camera cell has no such check.
              if (SelectionManager.getInstance().getSelectedMedias().size() >= maxSelectable) {
                TipsToast.getInstance().showFailure(String.format(
                    Locale.getDefault(),
                    Application.getInstance().getString(R.string.article_select_media_max_num),
                    maxSelectable
                ));
                return;
              }

            if (cameraListener != null) {
              cameraListener.onCameraClick(folderPosition);
            }

          }
        });
        break;
      case typeCameraVideo:
        holder.itemView.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            if (DisplayUtils.isFastClick()) {
              return;
            }
            if (cameraListener != null) {
              cameraListener.onCameraClick(folderPosition);
            }

          }
        });
        break;
    }

  }

  @Override
  public int getItemViewType(int position) {
    // Folder position 0 gets image types and any other folder video types; with showCamera,
    // position 0 is the camera cell of the matching kind.
    if (folderPosition == 0) {
      return showCamera && position == 0 ? typeCameraImage : typeImage;
    }
    return showCamera && position == 0 ? typeCameraVideo : typeVideo;
  }

  @Override
  public int getItemCount() {
    // One extra item for the camera cell, e.g. 20 medias give 21 items.
    return showCamera ? medias.size() + 1 : medias.size();
  }


  private class ImageHolder extends RecyclerView.ViewHolder {
    private SimpleDraweeView image;
    private TextView checkBox;

    public ImageHolder(View v) {
      super(v);
      checkBox = (TextView) v.findViewById(R.id.checkBox);
      image = (SimpleDraweeView) v.findViewById(R.id.image);
    }
  }

  private class VideoHolder extends RecyclerView.ViewHolder {

    private SimpleDraweeView video;
    private TextView duration;
    private View wrap;

    public VideoHolder(View v) {
      super(v);
      video = (SimpleDraweeView) v.findViewById(R.id.video);
      duration = (TextView) v.findViewById(R.id.video_duration);
      wrap=v.findViewById(R.id.video_wrap);
    }
  }

  /**
   * Camera cells hold no view references; their click handler is set on itemView at bind time.
   */
  private class CameraImageHolder extends RecyclerView.ViewHolder {

    public CameraImageHolder(View v) {
      super(v);
    }
  }

  private class CameraVideoHolder extends RecyclerView.ViewHolder {
    public CameraVideoHolder(View v) {
      super(v);
    }
  }

  public String formatDuration(long duration) {
    return StringUtils.formatDuration(duration);
  }

  public interface OnCameraClickListener {
    void onCameraClick(int folderPosition);
  }

  /**
   * position is the adapter position, which includes the camera cell offset when showCamera is
   * set.
   */
  public interface OnMediaClickListener {
    void onMediaClick(int folderPosition, int position, LocalMedia media,
                      LocalMediaFolder folder);

  }

  /**
   * Returns this so the setters can be chained.
   */
  public GridMediaAdapter setCameraListener(OnCameraClickListener listener) {
    this.cameraListener = listener;
    return this;
  }

  public GridMediaAdapter setSelectListener(OnMediaClickListener listener) {
    this.selectListener = listener;
    return this;
  }


  private void loadThumbnail(SimpleDraweeView view, String uri) {
    loadImage(view,uri,getThumbSize());
  }

  public static void loadImage(SimpleDraweeView view,String uri,ResizeOptions options) {
    ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.parse("file://" + uri)).
        setResizeOptions(options).
        setAutoRotateEnabled(true).build();

    view.setController(Fresco.newDraweeControllerBuilder()
        .setImageRequest(request)
        .setOldController(view.getController())
        .build());
  }

  private ResizeOptions getThumbSize() {
    ResizeOptions options=null;
    // Computed once per adapter, e.g. a 1080 px wide screen gives 270 px; a new ResizeOptions is
    // still made on each call.
    if (thumbSize == -1) {
      thumbSize= DisplayUtils.getScreenWidth() / 4;
    }
    options=new ResizeOptions(thumbSize,thumbSize);

    return options;
  }

  /**
   * Static, holding the adapter only through a WeakReference, so the pending work does not keep
   * the adapter reachable.
   */
  private static class ThumbnailFunc implements rx.functions.Func1 {
    private WeakReference<GridMediaAdapter> adapterRef;

    public ThumbnailFunc(WeakReference<GridMediaAdapter> adapterRef) {
      this.adapterRef = adapterRef;
    }

    @Override
    public String call(Object object) {
      return thumbnailPath((LocalMedia) object);
    }

    public String thumbnailPath(LocalMedia media) {
      // The media id must parse as a long, or Long.parseLong throws NumberFormatException inside
      // the stream.
      return ThumbnailHelper.resolveThumbnailPath(media.getPath(),
          Long.parseLong(media.getId()));
    }

  }

}
