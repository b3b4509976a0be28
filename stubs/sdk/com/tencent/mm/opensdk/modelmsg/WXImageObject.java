// Stand-in for the WeChat open SDK (not served); plain: the WeChat app is not installed here.
package com.tencent.mm.opensdk.modelmsg;

public class WXImageObject implements WXMediaMessage.IMediaObject {
    public String imagePath;

    public void setImagePath(String path) {
        imagePath = path;
    }
}
