/*
 * Feed media block that shows a picture, a gif (cover plus animation) or a video cover with its
 * duration and play icon, chosen by the media type string in setData. setData first hides every
 * overlay and the image, then the loader for the type turns on what it needs, so a recycled view
 * carries nothing over from its previous item. Images with a side above maxSize are passed to
 * GifView with cut sizes capped at the screen width. Detaching from the window, even temporarily,
 * turns display off on the GifView.
 */
package com.velbedex.jinri.module.feed.view.cell;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velbedex.jinri.R;
import com.velbedex.jinri.job.image.CenteredBitmapDrawable;
import com.velbedex.jinri.module.feed.model.RawRichMedia;
import com.velbedex.jinri.module.feed.view.FeedMediaCallback;
import com.velbedex.jinri.utils.DisplayUtils;
import com.velbedex.jinri.utils.StringUtils;

/**
 * 带图片/gif/视频的view
 */
public class RichMediaView extends RelativeLayout {

    private Context context;

    /**
     * Either side of the source image above this many pixels makes the loaders request a cut.
     */
    protected int maxSize = 2048; //容忍的图片最大尺寸
    /**
     * Cut width and height are each capped at this value, read once when the view is created.
     */
    protected int maxCutSize = DisplayUtils.getScreenWidth();
    protected ViewGroup rootView; //根view
    private GifView imageView; //显示图片
    private ImageView actionButton; //动作按钮，视频时显示
    protected View edgeView;  //轮廓线
    private View timeMask; //视频时间遮罩
    private TextView timeView; //视频时间
    private TextView flagView; //长图/动图标记

    /**
     * With value 1 the view is resized to the show size and video gets the large play icon; other
     * values keep the layout size and the small icon.
     */
    protected int picShowType; //图片展示类型
    private RawRichMedia media;
    protected String imageUrl; //封面/图片地址
    protected String gifUrl; //gif地址

    protected FeedMediaCallback callback;

    public RichMediaView(Context context) {
        super(context);
        initView(context);
    }

    public RichMediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public RichMediaView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        disallowDisplay();
    }

    /**
     * Display is also turned off on temporary detach, not only on full detach, so the image is not
     * shown while the parent holds the view detached.
     */
    @Override
    public void onStartTemporaryDetach() {
        super.onStartTemporaryDetach();
        disallowDisplay();
    }

    private void initView(Context context) {
        this.context = context;
        LayoutInflater.from(this.context).inflate(R.layout.feed_cell_imge_layout, this, true);
        rootView = (ViewGroup) findViewById(R.id.root);
        imageView = (GifView) findViewById(R.id.image);
        actionButton = (ImageView) findViewById(R.id.action_btn);
        timeView = (TextView) findViewById(R.id.time);
        timeMask = findViewById(R.id.time_mask);
        flagView = (TextView) findViewById(R.id.flag);
        edgeView = findViewById(R.id.edge);
    }

    private void disallowDisplay() {
        setAllowDisplay(false);
    }

    public void setData(RawRichMedia media, int picShowType, CenteredBitmapDrawable placeHolder, FeedMediaCallback callback,
                        GifView.GifStateListener listener) {
        this.media = media;
        this.callback = callback;
        this.picShowType = picShowType;
        actionButton.setVisibility(GONE);
        timeView.setVisibility(GONE);
        timeMask.setVisibility(GONE);
        imageView.setVisibility(GONE);
        flagView.setVisibility(GONE);

        int showWidth = media.showWidth;
        int showHeight = media.showHeight;
        String type = media.type;

        // Both urls are cleared so a type other than picture, gif or video leaves them null and
        // the image hidden.
        imageUrl = null;
        gifUrl = null;

        if ("picture".equals(type)) {
            imageUrl = media.file;
            loadPicture(imageUrl, showWidth, showHeight, StringUtils.parseIntOrZero(media.width),
                    StringUtils.parseIntOrZero(media.height), placeHolder);
            setImageFlag(media);
        } else if ("gif".equals(type)) {
            imageUrl = media.gifHeadImg;
            gifUrl = media.file;
            loadGif(imageUrl, gifUrl, showWidth, showHeight, StringUtils.parseIntOrZero(media.width),
                    StringUtils.parseIntOrZero(media.height), placeHolder);
            setImageFlag(media);
        } else if ("video".equals(type)) {
            imageUrl = media.head_img;
            loadPicture(imageUrl,showWidth, showHeight,StringUtils.parseIntOrZero(media.width),
                    StringUtils.parseIntOrZero(media.height), placeHolder);
            setVideoContent(media);
        }
        // Set on every call, replacing the listener left from the previous item.
        imageView.setGifStateListener(listener);
    }

    protected void setImageFlag(RawRichMedia media) {
        // Flag 1 labels a long image and 2 an animated image; the label follows the media's flag,
        // not its type string.
        if (media.flag == 1) {
            flagView.setText("长图");
            flagView.setVisibility(VISIBLE);
        } else if (media.flag == 2) {
            flagView.setText("动图");
            flagView.setVisibility(VISIBLE);
        } else {
            flagView.setVisibility(GONE);
        }
    }

    protected void setVideoContent(RawRichMedia media) {
        if(!TextUtils.isEmpty(media.showTime)) {
            timeView.setVisibility(VISIBLE);
            timeMask.setVisibility(VISIBLE);
            timeView.setText(media.showTime);
        } else {
            timeView.setVisibility(GONE);
            timeMask.setVisibility(GONE);
        }
        if (picShowType == 1) {
            actionButton.setImageResource(R.drawable.list_icon_video);
        } else {
            actionButton.setImageResource(R.drawable.list_icon_smallvideo);
        }
        actionButton.setVisibility(VISIBLE);
    }

    protected void loadPicture(String url, int showWidth, int showHeight, int width, int height, CenteredBitmapDrawable placeHolder) {
        if (url != null) {
            boolean needCut = false;
            int cutWidth = 0;
            int cutHeight = 0;
            // A 1200x4000 picture exceeds 2048 in height; on a 1080-wide screen the cut becomes
            // 1080x1080, because each side is capped separately.
            if (width > maxSize || height > maxSize) {
                needCut = true;
                cutWidth = Math.min(width, maxCutSize);
                cutHeight = Math.min(height, maxCutSize);
            }
            imageView.setVisibility(VISIBLE);
            imageView.setPlaceholder(placeHolder);
            // Pictures pass an empty gif file and true, where loadGif passes the gif file and
            // false.
            imageView.setUrlIfCut("", url, true, "", showWidth, showHeight
                    , "", "UNKNOW", "", "", needCut, cutWidth, cutHeight, width, height);
            // Only type 1 sets this view's own size to the show size; the edge line is shown in
            // both branches.
            if(picShowType == 1) {
                edgeView.setVisibility(VISIBLE);
                setViewSize(this, showWidth, showHeight);
            } else {
                edgeView.setVisibility(VISIBLE);
            }
        }
    }

    protected void loadGif(String headUrl, String gifFile, int showWidth, int showHeight, int width, int height, CenteredBitmapDrawable placeHolder) {
        // Both the cover and the gif file are required; if either is missing, the image stays
        // hidden as setData left it.
        if (headUrl == null || gifFile == null) {
            return;
        }
        boolean needCut = false;
        int cutWidth = 0;
        int cutHeight = 0;
        if (width > maxSize || height > maxSize) {
            needCut = true;
            cutWidth = Math.min(width, maxCutSize);
            cutHeight = Math.min(height, maxCutSize);
        }
        imageView.setVisibility(VISIBLE);
        imageView.setPlaceholder(placeHolder);
        imageView.setUrlIfCut(gifFile, headUrl, false, "", showWidth, showHeight
                , "", "UNKNOW", "", "", needCut, cutWidth, cutHeight, width, height);
        if(picShowType == 1) {
            edgeView.setVisibility(VISIBLE);
            setViewSize(this, showWidth, showHeight);
        } else {
            edgeView.setVisibility(VISIBLE);
        }
    }

    private void setViewSize(View view, int w, int h) {
        // A zero side is skipped so missing show dimensions keep the current layout size instead
        // of collapsing the view.
        if(w == 0 || h == 0) {
            return;
        }
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if(params == null) {
            // A view not yet attached may have no params, so new ones are created to hold the
            // size.
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        params.width = w;
        params.height = h;
        view.setLayoutParams(params);
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getGifUrl() {
        return gifUrl;
    }

    public boolean isPlaying() {
        return imageView.hasUrl();
    }

    /**
     * Disallowing display while a URL is set restores a picture or gif flag, undoing hideFlag.
     */
    public void setAllowDisplay(boolean allow) {
        imageView.setAllowDisplay(allow);
        // Only pictures and gifs carry a flag; video rows are left unchanged.
        if(isPlaying() && !allow && media != null
                && ("picture".equals(media.type) || "gif".equals(media.type))) {
            setImageFlag(media);
        }
    }

    public void hideFlag() {
        // INVISIBLE keeps the flag's space in the layout, unlike the GONE used in setData.
        flagView.setVisibility(INVISIBLE);
    }

    public int getPicShowType() {
        return picShowType;
    }

    public void pauseGif() {
        imageView.playOnce();
    }

    public void resumeGif() {
        imageView.prefetch();
    }
}
