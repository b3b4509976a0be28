/*
 * Callbacks for media inside a feed cell. Video taps carry the media link, resource id, duration,
 * raw media and gallery positions. Image taps carry the display and original URL lists and the
 * index that was tapped. setGifListener hands over a GifView.ScrollCallback.
 */
package com.velbedex.jinri.module.feed.view;

import android.view.View;

import com.velbedex.jinri.module.exportedui.view.GalleryPhotoPositon;
import com.velbedex.jinri.module.feed.model.RawRichMedia;
import com.velbedex.jinri.module.feed.view.cell.GifView;

import java.util.ArrayList;
import java.util.List;

public interface FeedMediaCallback {

    void onVideoClick(View view, int position, String mediaLink, String resid, int duration, List<RawRichMedia> rawLinks, ArrayList<GalleryPhotoPositon> galleryPhotoPositons);

    void onImageClick(View view, int position, ArrayList<String> urls, int initPos, String gId, ArrayList<String> origninImgUrls, List<RawRichMedia> rawLinks, ArrayList<GalleryPhotoPositon> galleryPhotoPositons);

    void setGifListener(GifView.ScrollCallback gifListener);
}
