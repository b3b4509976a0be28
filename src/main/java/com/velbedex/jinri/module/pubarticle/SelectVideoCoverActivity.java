/*
 * Screen for choosing a cover frame from a local video. The video path and the last chosen
 * position, a percentage from 0 to 100, come from the Intent; the video plays muted, is paused
 * shortly after it is prepared, and is moved to that position. Six evenly spaced thumbnails are
 * decoded on a background thread, and a seek bar whose thumb is sized like one thumbnail drives
 * the preview. On confirm, the frame at the chosen position is decoded and written to an image
 * file. The file's Uri and the position are returned with RESULT_OK; back returns RESULT_CANCELED.
 * coverProgress holds the current position and is reapplied in onResume and after the video is
 * prepared.
 */
package com.velbedex.jinri.module.pubarticle;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.GradientDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.velbedex.jinri.R;
import com.velbedex.jinri.job.image.path.ImageFiles;
import com.velbedex.jinri.module.exportedui.BaseActivity;
import com.velbedex.jinri.system.Application;
import com.velbedex.jinri.utils.BitmapUtils;
import com.velbedex.jinri.utils.DisplayUtils;
import com.velbedex.jinri.utils.SafeClickListener;
import com.velbedex.jinri.utils.StringUtils;
import com.velbedex.jinri.utils.c.StatusBarUtils;
import com.velbedex.jinri.utils.tips.TipsToast;
import com.trello.rxlifecycle.android.ActivityEvent;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func1;

public class SelectVideoCoverActivity extends BaseActivity {

    private VideoView bigCoverVideo;
    private FrameLayout coversContainer;
    private LinearLayout coversLayout;
    private SeekBar seekBar;
    private int thumbWidth;
    private int thumbHeight;
    /**
     * Starts as an empty string and is replaced by the Intent extra, which may be null; setupVideo
     * turns null into an empty string.
     */
    private String videoPath = "";
    private ProgressDialog saveDialog;
    private TextView okText;
    /**
     * The last frame that was decoded and scaled successfully. It is reused for a later slot whose
     * frame cannot be read. It is written on the io thread during extraction.
     */
    private Bitmap lastBitmap;
    /**
     * Percentage from 0 to 100. It is read from the Intent, changed by each seekToProgress call,
     * and returned with the saved cover.
     */
    private int coverProgress;
    private int thumbSpacing;
    /**
     * Milliseconds, set in onPrepared. Until then it is 0, so progressToMillis gives 0 and any
     * seek goes to the start.
     */
    private long videoDuration;

    private ImageView backImage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        long startTamp = System.currentTimeMillis();
        onSwipeEnabledChange(true);
        // Runs before the views are set up because initCoverViews and initSeekBar size their tiles
        // and thumb from thumbWidth and thumbHeight.
        computeThumbSize();
        setContentView(R.layout.activity_select_video_cover_layout);
        videoPath = getIntent().getStringExtra("key_local_video_path");
        coverProgress = getIntent().getIntExtra("key_cover_progres", 0);
        bigCoverVideo = (VideoView) findViewById(R.id.big_cover_img);
        coversContainer = (FrameLayout) findViewById(R.id.covers_container_fl);
        coversLayout = (LinearLayout) findViewById(R.id.covers_lv);
        okText = (TextView) findViewById(R.id.ok_tv);
        backImage = (ImageView) findViewById(R.id.back_img);
        bindClickListeners();
        setupVideo();
        initCoverViews();
        // initSeekBar must run before initSeekBarUpdates, since it assigns seekBar, which the
        // update stream listens to.
        initSeekBar();
        initSeekBarUpdates();
        // Started after initCoverViews so the six tiles already exist when frames arrive; load
        // skips any index without a tile.
        extractCoverFrames();
        StatusBarUtils.adjustViewPadding(findViewById(R.id.parent_view), this, 1);
    }

    private void bindClickListeners() {
        backImage.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setResult(Activity.RESULT_CANCELED, null);
                finish();
            }
        });
        okText.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View view) {
                saveSelectedCover();
            }
        });
    }

    private void setupVideo() {
        bigCoverVideo.setVideoPath(StringUtils.nullToEmpty(videoPath));
        bigCoverVideo.setOnErrorListener(
                new android.media.MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(android.media.MediaPlayer mediaPlayer, int what, int extra) {
                        // Returning false leaves playback errors to VideoView's own default
                        // handling.
                        return false;
                    }
                });

        bigCoverVideo.setOnPreparedListener(new android.media.MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                // The video was started in setupVideo so a frame can show. It is muted here and
                // paused 200 ms later on the main thread, then moved to the saved position.
                bigCoverVideo.requestFocus();
                videoDuration = (long) mediaPlayer.getDuration();
                mediaPlayer.setVolume(0, 0);
                Observable.timer(200L, TimeUnit.MILLISECONDS)
                        .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribe(new Action1<Long>() {
                    @Override
                    public void call(Long aLong) {
                        bigCoverVideo.pause();
                        seekToProgress(coverProgress);
                    }
                });
            }
        });
        bigCoverVideo.start();
    }

    @Override
    public boolean isLightStatusBar() {
        return false;
    }

    /**
     * Six tiles share the screen width minus padding on both sides and five gaps. For example, a
     * 1080 px screen with 30 px padding and 2 px gaps gives (1080 - 60 - 10) / 6 = 168 px wide
     * tiles that are 252 px tall.
     */
    private void computeThumbSize() {
        int padding = Application.getInstance().getResources().getDimensionPixelOffset(R.dimen.ds30);
        padding *= 2;
        thumbSpacing = Application.getInstance().getResources().getDimensionPixelOffset(R.dimen.ds2);
        int avaiWidth = DisplayUtils.getScreenWidth() - padding - 5 * thumbSpacing;
        thumbWidth = avaiWidth / 6;
        thumbHeight = (int) (thumbWidth * 1.5f);
    }

    private void initSeekBarUpdates() {

        // Seeking starts only after the progress has held still for 30 ms, and only the newest
        // value is kept if the consumer lags. debounce runs on a computation thread, so observeOn
        // moves the VideoView seek back to the main thread.
        Observable.create(new SeekBarProgressOnSubscribe(seekBar, true))
                .debounce(30, java.util.concurrent.TimeUnit.MILLISECONDS)
                .onBackpressureLatest()
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Action1<Integer>() {
            @Override
            public void call(Integer progress) {
                seekToProgress(progress);
            }
        });

    }

    private void initCoverViews() {
        ViewGroup.LayoutParams layoutParams = coversContainer.getLayoutParams();
        // The strip is made exactly one tile high.
        layoutParams.height = thumbHeight;
        coversContainer.setLayoutParams(layoutParams);
        for (int i = 0; i < 6; i++) {
            View coverView = createCoverItemView();
            // Every tile but the last gets a right margin, giving the five gaps that
            // computeThumbSize reserved.
            if (i != 5) {
                LinearLayout.LayoutParams coverViewLayoutParams = (LinearLayout.LayoutParams)
                        coverView.getLayoutParams();
                coverViewLayoutParams.setMargins(0, 0, thumbSpacing, 0);
            }
            TextView text = (TextView) coverView.findViewById(R.id.cover_text);
            coversLayout.addView(coverView);
        }
    }

    private void load(CoverFrame coverFrame) {
        if (coverFrame != null) {
            int count = coversLayout.getChildCount();
            // Frames whose index has no matching tile are dropped. A null bitmap leaves the tile's
            // image unchanged.
            if (coverFrame.index < count) {
                View coverItemView = coversLayout.getChildAt(coverFrame.index);
                ImageView img = (ImageView) coverItemView.findViewById(R.id.cover_img);
                if (coverFrame.bitmap != null) {
                    img.setImageBitmap(coverFrame.bitmap);
                    img.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    private View createCoverItemView() {
        View coverItemView = LayoutInflater.from(this).inflate(R.layout.item_video_cover_layout,
                coversLayout, false);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(thumbWidth,
                thumbHeight);
        // Weight 1 lets the six tiles share any width left over after their fixed widths.
        layoutParams.weight = 1;
        coverItemView.setLayoutParams(layoutParams);
        return coverItemView;
    }

    private void initSeekBar() {
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        GradientDrawable myGrad = (GradientDrawable) getResources()
                .getDrawable(R.drawable.select_video_cover_thumb);
        // mutate gives this drawable its own state, so resizing it does not change other drawables
        // loaded from the same resource.
        myGrad.mutate();
        myGrad.setSize(thumbWidth, thumbHeight);
        seekBar.setThumb(myGrad);
        // The thumb is the size of one tile and has zero offset, so at progress 0 and 100 it lines
        // up with the ends of the track.
        seekBar.setThumbOffset(0);
        seekBar.setMinimumHeight(thumbHeight);
        seekBar.setProgress(coverProgress);
    }

    private void seekToProgress(int progress) {
        int timeInMs = progressToMillis(progress);
        coverProgress = progress;
        bigCoverVideo.seekTo(timeInMs);
    }

    private int progressToMillis(int progress) {
        // The multiplication is done in long before dividing. For example, a 60000 ms video at
        // progress 25 gives 60000 * 25 / 100 = 15000 ms.
        return (int) (videoDuration * progress / 100);
    }

    private void extractCoverFrames() {
        Observable.create(new Observable.OnSubscribe<CoverFrame>() {
            @Override
            public void call(Subscriber<? super CoverFrame> appsSubscriber) {
                long start = System.currentTimeMillis();
                VideoThumbnailExtractor extractor = new VideoThumbnailExtractor();
                extractor.setDataSource(videoPath);
                long duration = extractor.getDuration();
                // If the duration is not valid, no frames are read. The subscriber below ignores
                // onError, so the tiles stay empty.
                if (extractor.isValidDuration(duration)) {
                    for (int i = 0; i < 6; i++) {
                        CoverFrame frame = new CoverFrame();
                        frame.index = i;
                        // Frames are taken at 0, 20, 40, 60, 80 and 100 percent of the duration.
                        // For a 10000 ms video that is 0, 2000, 4000, 6000, 8000 and 10000, with
                        // the last moved to 9700 below.
                        long time = (long) (i * duration * 0.2f);
                        // 最后一帧取在结尾前300毫秒
                        if (i == 5) {
                            time -= 300;
                        }
                        Bitmap bitmap = extractor.getFrame(time);
                        if (bitmap != null) {
                            bitmap = BitmapUtils.scaleBitmap(bitmap, thumbWidth, thumbHeight);
                            if (bitmap != null) {
                                lastBitmap = bitmap;
                            } else {
                                bitmap = null;
                            }
                        } else {
                            // An unreadable frame reuses the previous good one. If the first frame
                            // fails, lastBitmap may still be null, and load then leaves that tile
                            // blank.
                            bitmap = lastBitmap;
                        }
                        frame.bitmap = bitmap;
                        appsSubscriber.onNext(frame);
                    }
                    appsSubscriber.onCompleted();
                } else {
                    appsSubscriber.onError(new Exception("get frams failure"));
                }
                // The extractor is released whether or not the duration was valid.
                extractor.release();
            }
        }).compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable throwable) {

            }

            @Override
            public void onNext(Object o) {
                showFrame((CoverFrame) o);
            }

            private void showFrame(CoverFrame frame) {
                load(frame);
            }
        });
    }

    private void saveSelectedCover() {
        int progress = seekBar.getProgress();
        int millis = progressToMillis(progress);
        // At 100 the time is pulled back by 300 ms, the same offset used for the last thumbnail.
        // For example, a 10000 ms video saves the frame at 9700 ms.
        if (progress == 100) {
            millis = (int) (videoDuration - 300);
        }
        final int time = millis;

        Observable.create(new Observable.OnSubscribe<Bitmap>() {
            @Override
            public void call(Subscriber<? super Bitmap> subscriber) {
                VideoThumbnailExtractor extractor = new VideoThumbnailExtractor();
                extractor.setDataSource(videoPath);
                Bitmap bitmap = extractor.getFrame(time);
                extractor.release();
                if (bitmap != null) {
                    subscriber.onNext(bitmap);
                    subscriber.onCompleted();
                } else {
                    // A frame that cannot be decoded becomes an error, which shows the failure
                    // toast below.
                    subscriber.onError(new NullPointerException("bitmap is null"));
                }
            }
        }).flatMap(new Func1<Bitmap, Observable<String>>() {
            @Override
            public Observable<String> call(final Bitmap bitmap) {
                return Observable.create(new Observable.OnSubscribe<String>() {
                    @Override
                    public void call(Subscriber<? super String> subscriber) {
                        // The current time in milliseconds makes each saved file name unique. The
                        // bitmap is written with quality 85.
                        String path = ImageFiles
                                .getFrescoPath("video_cover_path" + System
                                        .currentTimeMillis());
                        if (BitmapUtils.saveBitmap(bitmap, path, 85)) {
                            subscriber.onNext(path);
                            subscriber.onCompleted();
                        } else {
                            subscriber.onError(new Exception(
                                    getString(R.string.save_article_cover_failure)));
                        }
                    }
                });
            }
        }).compose(bindUntilEvent(ActivityEvent.DESTROY)).subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .doOnSubscribe(new Action0() {
            @Override
            public void call() {
                showSaveProgress();
            }
        }).doOnTerminate(new Action0() {
            @Override
            public void call() {
                // doOnTerminate follows observeOn, so the dialog is closed on the main thread
                // after both success and error.
                hideSaveProgress();
            }
        }).subscribe(new Subscriber() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable throwable) {
                TipsToast.getInstance()
                        .showError(getString(R.string.save_article_cover_failure));
            }

            @Override
            public void onNext(Object o) {

                onSaved((String) o);

            }

            private void onSaved(String filePath) {
                TipsToast.getInstance().showSuccess(getString(R.string.save_article_cover_success));
                Intent data = new Intent();
                data.setData(Uri.parse(filePath));
                // The position is returned under the same key that onCreate reads, so passing it
                // back in restores the seek bar next time.
                data.putExtra("key_cover_progres", progress);
                setResult(Activity.RESULT_OK, data);
                finish();
            }
        });
    }

    private void showSaveProgress() {
        ProgressDialog saveDialog = new ProgressDialog(SelectVideoCoverActivity.this);
        saveDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        saveDialog.setCancelable(false);
        saveDialog.setCanceledOnTouchOutside(false);
        saveDialog.setTitle("请稍候");
        saveDialog.setMessage("正在保存封面");
        saveDialog.show();
        // The field keeps only the newest dialog, and hideSaveProgress dismisses just that one.
        this.saveDialog = saveDialog;
    }

    private void hideSaveProgress() {
        if (saveDialog != null) {
            saveDialog.dismiss();
            // Clearing the field makes a second call do nothing.
            saveDialog = null;
        }
    }

    /**
     * Pairs a decoded frame with its tile slot, from 0 to 5. bitmap may be null when no frame
     * could be read.
     */
    class CoverFrame {

        public Bitmap bitmap;
        public int index;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The preview is paused when the screen leaves the foreground.
        bigCoverVideo.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume also runs right after onCreate, before the video is prepared. At that point
        // videoDuration is 0, so this seek goes to the start, and onPrepared moves it to
        // coverProgress later.
        seekToProgress(coverProgress);
    }
}
