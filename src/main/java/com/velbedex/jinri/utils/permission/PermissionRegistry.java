/*
 * Declares the permission groups as static PermissionItems, each pairing an id and key with four
 * texts and one or more manifest permissions. The texts are, in constructor order, the rationale
 * shown before asking, the toast on grant, the notice on denial and the prompt pointing to
 * settings. An empty text turns off the matching step in PermissionDialog: imei keeps only its
 * rationale, and readContact has no texts, so it is requested with no dialog or message at all.
 * The all array is the only table the lookups search, so an item left out of it is invisible to
 * them.
 */
package com.velbedex.jinri.utils.permission;

import android.Manifest;

public class PermissionRegistry {

    //用户是否允许今日最佳使用设备信息
    public static final PermissionItem imei = new PermissionItem(
            0,
            "get_imei",
            "为了识别手机设备和运营商网络，保证您正常、安全地使用今日最佳，请允许今日最佳使用您的电话权限，我们不会拨打或终止您的通话。",
            "",
            "",
            "",
            Manifest.permission.READ_PHONE_STATE);

    /**
     * A full entry: id 1 shows its rationale, a success toast on grant, an error notice on denial
     * and a settings prompt afterwards, all for the single write-storage permission.
     */
    public static final PermissionItem downloadPic = new PermissionItem(
            1,
            "download_pic",
            "为了能够正常的下载和存储图片，请允许今日最佳使用您的存储权限。",
            "获取存储权限成功，请重新点击存储图片操作。",
            "存储权限被拒绝，\n无法下载和存储图片。",
            "存储权限被拒绝，无法下载和存储图片。\n如果您希望能够正常的下载和存储图片，请到设置中允许今日最佳使用您的存储权限。",
            Manifest.permission.WRITE_EXTERNAL_STORAGE);

    /**
     * Coarse location and storage are asked for together under one id and one set of texts.
     */
    public static final PermissionItem channelPublishLocation = new PermissionItem(
            2,
            "channel_publish_location",
            "为了能够正确地获取您所在的城市，请允许今日最佳使用您的位置和存储权限。",
            "获取位置和存储权限成功。",
            "位置或存储权限被拒绝，\n无法获取您所在的位置。",
            "位置或存储权限被拒绝，无法获取您所在的位置。\n如果您希望今日最佳能够正确的推荐您所在城市的热点，请到设置中允许今日最佳使用您的位置和存储权限。",
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.WRITE_EXTERNAL_STORAGE);
    /**
     * Uses the same single permission as id 8 but with different texts, so the messages follow the
     * id passed in, not the permission.
     */
    public static final PermissionItem nearbyComment = new PermissionItem(
            3,
            "nearby_comment",
            "为了能够正确的获取您所在位置附近的评论，请允许今日最佳使用您的位置权限。",
            "获取位置权限成功，请重新点击获取附近的评论。",
            "位置权限被拒绝，\n无法获取附近的评论。",
            "位置权限被拒绝，无法获取附近的评论。\n如果您希望能够正确的获取您所在位置附近的评论，请到设置中允许今日最佳使用您的位置权限。",
            Manifest.permission.ACCESS_COARSE_LOCATION);
    /**
     * Storage and camera are handled as one group under id 4; id 11 reuses the same texts but also
     * asks for audio recording.
     */
    public static final PermissionItem commentPublishTakePhoto = new PermissionItem(
            4,
            "comment_publish_take_photo",
            "为了能够正常的拍照和存储图片，请允许今日最佳使用您的存储权限。",
            "获取存储权限成功，请重新点击拍照操作。",
            "存储权限被拒绝，\n无法拍照和存储图片。",
            "存储权限被拒绝，无法拍照和存储图片。\n如果您希望能够正常的拍照和存储图片，请到设置中允许今日最佳使用您的存储权限。",
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA);
    /**
     * Ids 5 and 6 split recording into microphone only and camera only, so each can be granted on
     * its own.
     */
    public static final PermissionItem roseRecordVoice = new PermissionItem(
            5,
            "rose_record_voice",
            "为了能够正常的使用手机录音功能，请允许今日最佳使用您的麦克风权限。",
            "获取麦克风权限成功，请重新点击对应操作。",
            "麦克风权限被拒绝，\n无法使用录音功能。",
            "麦克风权限被拒绝，无法使用录音功能。\n如果您希望能够正常的使用手机录音功能，请到设置中允许今日最佳使用您的麦克风权限。",
            Manifest.permission.RECORD_AUDIO);
    /**
     * Camera only; contrast id 4, which also asks for storage.
     */
    public static final PermissionItem roseRecordVideo = new PermissionItem(
            6,
            "rose_record_video",
            "为了能够正常的使用手机照相机功能，请允许今日最佳使用您的照相权限。",
            "获取照相权限成功，请重新点击对应操作。",
            "照相权限被拒绝，\n无法使用录像功能。",
            "照相权限被拒绝，无法使用录像功能。\n如果您希望能够正常的使用手机照相机功能，请到设置中允许今日最佳使用您的照相权限。",
            Manifest.permission.CAMERA);
    /**
     * Reading and sending SMS are requested as one group under id 7.
     */
    public static final PermissionItem midasPay = new PermissionItem(
            7,
            "midas_pay",
            "为了能够正常的使用米大师支付功能，请允许今日最佳使用您的短信权限。",
            "获取短信权限成功，请重新点击对应操作。",
            "短信权限被拒绝，\n无法使用米大师支付功能。",
            "短信权限被拒绝，无法使用米大师支付功能。\n如果您希望能够正常的使用米大师支付功能，请到设置中允许今日最佳使用您的短信权限。",
            Manifest.permission.READ_SMS,
            Manifest.permission.SEND_SMS);
    // 查看评论 定位权限
    final static public PermissionItem commentPublishLocation = new PermissionItem(
            8,
            "comment_publish_location",
            "为了能够正确地获取您所在的城市，请允许今日最佳使用您的近似位置权限。",
            "获取位置权限成功，重新进入App会触发定位。",
            "位置权限被拒绝，\n无法获取您所在的位置。",
            "位置权限被拒绝，无法获取您所在的位置。\n如果您希望今日最佳能够正确地获取您的位置，请到设置中允许今日最佳使用您的位置权限。",
            Manifest.permission.ACCESS_COARSE_LOCATION);

    // 用户是被允许读取手机通讯录
    final static public PermissionItem readContact = new PermissionItem(
            9,
            "read_contact",
            "",
            "",
            "",
            "",
            Manifest.permission.READ_CONTACTS);

    // 微博选取视频
    final static public PermissionItem weiboSelectMedia = new PermissionItem(
            10,
            "weibo_select_media",
            "为了能够正常的读取到本地媒体资源，请允许今日最佳使用您的存储权限。",
            "获取存储权限成功。",
            "存储权限被拒绝，\n无法读取本地媒体资源。",
            "存储权限被拒绝，无法读取本地媒体资源。\n如果您希望能够正常的读取本地媒体资源，请到设置中允许今日最佳使用您的存储权限。",
            Manifest.permission.READ_EXTERNAL_STORAGE);

    //微博拍照功能
    final static public PermissionItem weiboCamera = new PermissionItem(
            11,
            "weibo_camera",
            "为了能够正常的拍照和存储图片，请允许今日最佳使用您的存储权限。",
            "获取存储权限成功，请重新点击拍照操作。",
            "存储权限被拒绝，\n无法拍照和存储图片。",
            "存储权限被拒绝，无法拍照和存储图片。\n如果您希望能够正常的拍照和存储图片，请到设置中允许今日最佳使用您的存储权限。",
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO);

    /**
     * Order here does not change lookups while ids stay unique, but a new item must be listed here
     * and given an id no other entry uses. Otherwise findItem misses it, or returns the earlier
     * entry with that id.
     */
    public static final PermissionItem [] all = {imei,
                                                downloadPic,
                                                channelPublishLocation,
                                                nearbyComment,
                                                commentPublishTakePhoto,
                                                roseRecordVoice,
                                                roseRecordVideo,
                                                midasPay,
                                                commentPublishLocation,
                                                readContact,
                                                weiboSelectMedia,
                                                weiboCamera,};

}
