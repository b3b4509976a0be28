/*
 * Builds, without sending, an authenticated, gzipped multipart request that uploads one local
 * image file. It attaches a parser that turns the server's JSON reply into an UploadPicResult. The
 * request is returned to the caller unsent.
 */
package com.velbedex.jinri.module.upload;

import com.alibaba.fastjson.JSON;
import com.velbedex.base.network.http.request.MultipartHttpRequest;
import com.velbedex.base.network.http.request.ObjectHttpRequest;
import com.velbedex.base.network.http.model.Parser;
import com.velbedex.jinri.log.UploadLogger;
import com.velbedex.jinri.module.pojo.UploadPicResult;
import com.velbedex.jinri.module.pojo.UploadPicUrl;
import com.velbedex.jinri.utils.FileUtils;

import java.io.File;

import org.json.JSONObject;

public class PicUploader {

    public static ObjectHttpRequest uploadPic(final String localPath, String pathPrefix , String uri) {
        // The local path and file size are logged before anything is read, which helps match a
        // later parser log to its file.
        UploadLogger.logDebug("pub", "pub localPath:" + localPath + " size:" + FileUtils.getFileSize(localPath));
        MultipartHttpRequest request = new MultipartHttpRequest();
        request.setGzip(true);
        request.setNeedAuth(true);
        request.setSort("MULTI_POST");
        request.setUrl("https://www.upload-host.example/biz_nyg/nyg/utils/uploadImgFile");
        request.setListener(new Parser() {
            @Override
            public Object parse(String raw) throws Exception {
                UploadLogger.logDebug("pub", "pub pic, parser up pic raw resp json:" + raw + " localPath:" + localPath);
                // The whole reply is mapped to UploadPicResult, and then urls is replaced by a
                // one-element array parsed from the reply's info field. optString gives an empty
                // string when info is absent.
                UploadPicResult result = JSON.parseObject(raw, UploadPicResult.class);
                result.urls = new UploadPicUrl[]{
                        JSON.parseObject(new JSONObject(raw).optString("info"), UploadPicUrl.class)
                };
                return result;
            }
        });
        // If the file can't be read, the request is still returned, just with no file attached.
        byte[] bytes = FileUtils.readFileBytes(new File(localPath));
        if (bytes != null) {
            request.setFileUrl(localPath);
            request.setFile(bytes,pathPrefix, uri);
        }

        return request;
    }
}
