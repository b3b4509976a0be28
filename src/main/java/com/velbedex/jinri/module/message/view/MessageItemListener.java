package com.velbedex.jinri.module.message.view;

import android.view.View;

import com.velbedex.jinri.module.feed.model.RawRichMedia;

import java.util.ArrayList;
import java.util.List;

/**
 * Clicks from a message cell: the row, its feed block, and the media preview of the replied
 * comment.
 */
public interface MessageItemListener {
    void onItemClick(View view, int position);

    void onItemLongClick(View view, int position);

    void onReplyClick(View view, int position, ArrayList<String> urls, int initPos, String url,
                      ArrayList<String> gifUrls, List<RawRichMedia> medias);
}
