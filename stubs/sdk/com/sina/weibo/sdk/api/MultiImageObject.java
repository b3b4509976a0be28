// Stand-in for the Weibo SDK (not served); plain: the Weibo app is not installed here.
package com.sina.weibo.sdk.api;

import android.net.Uri;

import java.util.ArrayList;

public class MultiImageObject {
    public ArrayList<Uri> imageList;

    public void setImageList(ArrayList<Uri> list) {
        imageList = list;
    }
}
