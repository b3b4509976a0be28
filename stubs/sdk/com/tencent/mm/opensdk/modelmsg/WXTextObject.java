// Stand-in for the WeChat open SDK (not served); plain: the WeChat app is not installed here.
package com.tencent.mm.opensdk.modelmsg;

public class WXTextObject implements WXMediaMessage.IMediaObject {
    public String text;
}
