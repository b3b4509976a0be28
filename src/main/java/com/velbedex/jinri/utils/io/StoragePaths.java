/*
 * Builds, once at class load, a tree of cache path strings under the root from
 * StorageUtils.getCachePath(): shared directories sit directly under the root, per-app data under
 * data/<app key>/, and list caches and scratch files under that user directory. Loading the class
 * calls AppHolder.getCallback().getAppKey(), so the callback must be available before any field is
 * first read. refresh recomputes only three of the fields; every other path keeps the prefix
 * computed at load time.
 */
package com.velbedex.jinri.utils.io;

import android.os.Environment;

import com.velbedex.jinri.utils.StorageUtils;
import com.velbedex.jinri.utils.a.AppHolder;

public class StoragePaths {

    public static String ROOT_DIR;            // 根目录
    public static String LOG_DIR;            // 日志目录
    public static String COMPRESS_LOG_FILE;

    public static String SYNC_DIR;            // 同步数据目录
    public static String FAVOR_DIR;            // 收藏内容目录
    public static String CELL_DIR;            // 条目缓存目录
    public static String DOWNLOAD_DIR;     // 下载目录
    public static String DATA_DIR;            // 数据目录
    public static String NEWS_LOG_DIR;        // 新闻事件日志目录
    public static String USER_DATA_DIR;    // 用户数据目录
	public static String PUSH_DIR;			// 推送缓存目录
    public static String MARKET_DIR;                //市场文件缓存目录
    public static String DOLF_DIR;
    public static String VIDEO_DIR;           //视频缓存目录
	public static String TEMP_DIR;			// 临时数据目录
    public static String WEBVIEW_SCREENSHOT_DIR;
    public static String OL_DIR;            //OL列表缓存目录
    public static String OL_LIST_FILE; //OL列表文件
    public static String UZ_DIR;     //UZ详情缓存目录
    public static String GZ_DIR;     //GZ详情缓存目录
    public static String SPECIAL_REPORT_DIR;     //专题缓存目录
    public static String DETAIL_DIR;     //详情缓存目录
    public static String ANNOTATION_DIR;     //用户标签信息缓存目录
    public static String AT_COMMENT_LIST_DIR;     //“@”评论列表缓存目录
    public static String SYSTEM_MSG_LIST_DIR;      //系统消息列表缓存目录
    public static String USER_DETAIL_DIR;
    public static String QA_DIR;
    public static String USER_ANNOTATION_DIR;     //用户标签信息缓存目录
    public static String USER_AT_COMMENT_LIST_DIR;     //“@”评论列表缓存目录
    public static String USER_SYSTEM_MSG_LIST_DIR;      //系统消息列表缓存目录
    public static String USER_SPECIAL_REPORT_DIR;
    public static String REQS_DIR;        //reqs目录

    public static String TMP_FILE;     //暂存文件
    public static String STAMP_LIST_FILE;    //贴图列表文件
    public static String TEXT_MORE_LIST_FILE;    //文字列表文件
    public static String IMAGE_MORE_LIST_FILE;   //图片列表文件
    public static String HISTORY_LIST_FILE;      //历史文件
    public static String FACE_HISTORY_LIST_FILE; //头像历史文件
    public static String DOO_IMAGE_FILE;        //涂鸦图片
    public static String ROSE_CELL_IMAGE_FILE;
    public static String NEWS_MSG_DIR;        // 新闻信息目录

    public static String HOT_WORDS_DIR;//热词目录

    static {
        // Each child below is formed by plain concatenation with no separator added, so this root
        // string must end with one.
        ROOT_DIR = StorageUtils.getCachePath();
        LOG_DIR = ROOT_DIR + "log/";
        COMPRESS_LOG_FILE = ROOT_DIR + "compressLog.zip";

        SYNC_DIR = ROOT_DIR + "sync/";
        FAVOR_DIR = ROOT_DIR + "favor/";
        CELL_DIR = ROOT_DIR + "cell/";
        DOWNLOAD_DIR = ROOT_DIR + "download/";
        DATA_DIR = ROOT_DIR + "data/";
        NEWS_LOG_DIR = ROOT_DIR + "NewsLog/";
	    PUSH_DIR = DATA_DIR + "push/";
	    TEMP_DIR = DATA_DIR + "temp/";
	    // Unlike its siblings this value has no trailing slash, so callers add the separator
	    // before a file name.
	    VIDEO_DIR = DATA_DIR + "video";
        // Scopes user data by app key, e.g. key abc gives <root>data/abc/.
        USER_DATA_DIR = DATA_DIR + AppHolder.getCallback().getAppKey() + "/";
        // Screenshots go under the cell directory rather than the user data directory, but are
        // still scoped by app key.
        WEBVIEW_SCREENSHOT_DIR = CELL_DIR + AppHolder.getCallback().getAppKey() + "/WebViewScreenShot/";
        // The OL subtree derives from USER_DATA_DIR, so it inherits the app-key scoping.
        OL_DIR = USER_DATA_DIR + "ol/";
        OL_LIST_FILE = OL_DIR + "ol.ls";
        UZ_DIR = OL_DIR + "uz/";
        GZ_DIR = OL_DIR + "gz/";
        SPECIAL_REPORT_DIR = OL_DIR + "specialreport/";
        DETAIL_DIR = OL_DIR + "detail/";
        ANNOTATION_DIR = OL_DIR + "/usercenter/annotation/";
        AT_COMMENT_LIST_DIR = OL_DIR + "/usercenter/atcommentlist/";
        SYSTEM_MSG_LIST_DIR = OL_DIR + "/usercenter/usersystemmsglist/";
        USER_DETAIL_DIR = USER_DATA_DIR + "detail/";
        USER_ANNOTATION_DIR = USER_DATA_DIR + "/usercenter/annotation/";
        QA_DIR = USER_DATA_DIR + "/usercenter/qa/";
        USER_AT_COMMENT_LIST_DIR = USER_DATA_DIR + "/usercenter/atcommentlist/";
        USER_SYSTEM_MSG_LIST_DIR = USER_DATA_DIR + "/usercenter/usersystemmsglist/";
        REQS_DIR = USER_DATA_DIR + "reqs/";

        // Scratch and list files share a do/ folder inside the user directory; only the files, not
        // the folder, get a field.
        TMP_FILE = USER_DATA_DIR + "do/tmp";
        STAMP_LIST_FILE = USER_DATA_DIR + "do/stamp.list";
        TEXT_MORE_LIST_FILE = USER_DATA_DIR + "do/textmore.list";
        IMAGE_MORE_LIST_FILE = USER_DATA_DIR + "do/imagemore.list";
        HISTORY_LIST_FILE = USER_DATA_DIR + "do/history.list";
        FACE_HISTORY_LIST_FILE = USER_DATA_DIR + "do/facehistory.list";
        DOO_IMAGE_FILE = USER_DATA_DIR + "do/doo.jpg";
        NEWS_MSG_DIR = USER_DATA_DIR + "newsmsg/";

        HOT_WORDS_DIR = USER_DATA_DIR + "hotwords/";
        USER_SPECIAL_REPORT_DIR = USER_DATA_DIR + "specialreport/";
        MARKET_DIR = ROOT_DIR + "market/";
        DOLF_DIR = ROOT_DIR + "dolf/";
        ROSE_CELL_IMAGE_FILE = USER_DATA_DIR + "do/rosecell.jpg";
    }

    // 只重新计算根目录、数据目录和用户数据目录
    public static void refresh() {
        // Uses resolveCachePath rather than the getCachePath used at class load.
        ROOT_DIR = StorageUtils.resolveCachePath();
        DATA_DIR = ROOT_DIR + "data/";
        // Derived fields such as OL_DIR or LOG_DIR are not rebuilt here and still point under the
        // previous root.
        USER_DATA_DIR = DATA_DIR + AppHolder.getCallback().getAppKey() + "/";
    }

    public static String getPictureDir(String dir) {
        // Concatenating the File uses its path string, so dir "shots" yields <public pictures
        // path>/shots/ with a trailing slash.
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + "/" + dir + "/";
    }
}
