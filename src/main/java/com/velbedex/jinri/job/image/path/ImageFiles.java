/*
 * Maps image URIs to cache files. Lookups ask the image pipeline for a file path and keep it only
 * if the file exists. Save paths for JPEG and GIF copies are built in the app's picture directory
 * from an MD5 of the URI.
 */
package com.velbedex.jinri.job.image.path;

import android.text.TextUtils;

import com.velbedex.fresco.imagepipeline.core.ImagePipelineFactory;
import com.velbedex.jinri.utils.StringUtils;
import com.velbedex.jinri.utils.io.StoragePaths;

import java.io.File;

/**
 * 图片缓存文件路径管理
 */
public class ImageFiles {
    public static final String SEPARATOR = File.separator;
    private static final String DATA_DIR = "data" + SEPARATOR;
    private static final String IMAGE_DIR_1 = "image" + SEPARATOR;
    private static final String IMAGE_DIR_2 = "image" + SEPARATOR;
    private static final String IMAGE_DIR_3 = "image" + SEPARATOR;
    private static final String IMAGE_DIR_4 = "image" + SEPARATOR;
    private static final String IMAGE_DIR_5 = "image" + SEPARATOR;
    private static final String IMAGE_DIR_6 = "image" + SEPARATOR;
    private static final String IMAGE_DIR_7 = "image" + SEPARATOR;
    private static final String IMAGE_DIR_8 = "image" + SEPARATOR;
    private static final String IMAGE_DIR_9 = "image" + SEPARATOR;
    private static final String IMAGE_DIR_10 = "image" + SEPARATOR;
    private static final String IMAGE_DIR_11 = "image" + SEPARATOR;
    private static final String IMAGE_DIR_12 = "image" + SEPARATOR;

    /**
     * Tries each non-empty URI in order and returns the first whose cached file exists; null or
     * empty input, or no hit at all, gives null.
     */
    public static File findFirstFile(String[] uris) {
        if (uris == null || uris.length == 0) {
            return null;
        } else {
            for (String url : uris) {
                if (TextUtils.isEmpty(url)) continue;
                File image = findFile(url);
                if (image != null) return image;
            }
        }
        return null;
    }

    /**
     * Checks the image path first, then the disk path, and returns null when neither file exists.
     */
    public static File findFile(String uri) {
        File file = new File(getImagePath(uri));
        if (file.exists()) {
            return file;
        }
        file = new File(getDiskPath(uri));
        if (file.exists()) {
            return file;
        }
        return null;
    }

    public static String getImagePath(String uri) {
        return resolveImagePath(uri, "");
    }

    public static String getFrescoPath(String uri) {
        return resolveDiskPath(uri, "");
    }

    public static String getDiskPath(String uri) {
        return resolveCachePath(uri, "");
    }

    /**
     * The fileType goes to the pipeline unchanged; the short getters above pass an empty type.
     */
    public static String resolveImagePath(String uri, String fileType) {
        return ImagePipelineFactory.getInstance().getImagePipeline().getImageFilePath(uri, fileType);
    }

    public static String resolveCachePath(String uri, String fileType) {
        return ImagePipelineFactory.getInstance().getImagePipeline().getImageFilePath(uri, fileType);
    }

    public static String resolveDiskPath(String uri, String fileType) {
        return ImagePipelineFactory.getInstance().getImagePipeline().getImageFilePath(uri, fileType);
    }

    /**
     * The same URI always gives the same file name, so saving it again overwrites the earlier
     * copy; the JPEG and GIF names differ only in extension.
     */
    public static String getJpgPath(String uri) {
        return StoragePaths.getPictureDir("jinri") + StringUtils.md5(uri) + ".jpg";
    }

    public static String getGifPath(String uri) {
        return StoragePaths.getPictureDir("jinri") + StringUtils.md5(uri) + ".gif";
    }
}
