/*
 * Describes one image or video on the device. It is either read from a MediaStore cursor row by
 * valueOf or built up through chained setters, each of which returns this. It can pass between
 * components as a Parcelable, and it also implements Serializable. The Parcel constructor reads
 * fields in the exact order writeToParcel writes them. Equality and hashing look only at the file
 * path, so two instances for the same file match in sets and list lookups whatever their selection
 * state, id or thumbnails.
 */
package com.velbedex.jinri.module.mediasource.model;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.Serializable;

/**
 * 本地媒体实体
 */
public class LocalMedia implements Parcelable, Serializable {
    private static final long serialVersionUID = 4528270290062187993L;

    // 原始路径
    private String path;
    // 时长
    private long duration;
    // 修改时间
    private long modifyTime;
    // 是否选中
    private boolean isSelected = false;
    // 类型
    private int type;

    // 选中序号
    private int selectedIndex;

    /**
     * MediaStore _ID of the row when created by valueOf; getId reports "-1" in its place while
     * this is null or empty.
     */
    private String id;

    /**
     * Bucket id of the containing folder, read from BUCKET_ID for both images and videos.
     */
    private String folderId;

    /**
     * Neither thumbnail path is filled by valueOf; they come only from the setters or a parcel.
     */
    private String thumbnailPath;

    private String bigThumbnailPath;

    public LocalMedia() {
    }

    public LocalMedia(String id, String path, long duration, long modifyTime, String folderId, int type) {
        this.id = id;
        this.path = path;
        this.duration = duration;
        this.modifyTime = modifyTime;
        this.type = type;
        this.folderId = folderId;
    }

    /**
     * Reads the nine parceled fields in the same order writeToParcel writes them, so a change to
     * one method must be mirrored in the other. selectedIndex is not in the parcel, so a copy made
     * this way starts at 0.
     */
    public LocalMedia(Parcel in) {
        this.path = in.readString();
        this.duration = in.readLong();
        this.modifyTime = in.readLong();
        this.isSelected = in.readByte() != 0;
        this.type = in.readInt();
        this.id = in.readString();
        this.thumbnailPath = in.readString();
        this.bigThumbnailPath = in.readString();
        this.folderId = in.readString();
    }

    /**
     * Builds an entry from the cursor's current row. Type 0 reads the image columns with duration
     * fixed at 0, and type 1 reads the video columns including DURATION. DATE_ADDED becomes
     * modifyTime in both cases. The cursor must contain every column named here for its type.
     */
    public static LocalMedia valueOf(Cursor cursor, int type) {
        if (type == 0) {
            // 图片
            return new LocalMedia(cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns._ID)),
                    cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA)),
                    0,
                    cursor.getLong(cursor.getColumnIndex(MediaStore.Files.FileColumns.DATE_ADDED)),
                    cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.BUCKET_ID)),
                    type);
        } else if (type == 1) {
            // 视频
            return new LocalMedia(cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns._ID)),
                    cursor.getString(cursor.getColumnIndex(MediaStore.Video.VideoColumns.DATA)),
                    cursor.getLong(cursor.getColumnIndex(MediaStore.Video.VideoColumns.DURATION)),
                    cursor.getLong(cursor.getColumnIndex(MediaStore.Video.VideoColumns.DATE_ADDED)),
                    cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.BUCKET_ID)),
                    type);
        }
        // Any type other than 0 or 1 yields null, so callers must check the result.
        return null;
    }

    public long getDuration() {
        return duration;
    }

    public LocalMedia setDuration(long duration) {
        this.duration = duration;
        return this;
    }

    public long getModifyTime() {
        return modifyTime;
    }

    public LocalMedia setModifyTime(long modifyTime) {
        this.modifyTime = modifyTime;
        return this;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public LocalMedia setSelected(boolean selected) {
        isSelected = selected;
        return this;
    }

    public int getType() {
        return type;
    }

    public LocalMedia setType(int type) {
        this.type = type;
        return this;
    }

    public String getPath() {
        return path;
    }

    public LocalMedia setPath(String path) {
        this.path = path;
        return this;
    }

    public String getId() {
        // Example: an entry made with the no-arg constructor has a null id, so this returns "-1".
        return TextUtils.isEmpty(id) ? "-1" : id;
    }

    public LocalMedia setId(String id) {
        this.id = id;
        return this;
    }

    public String getThumbnailPath() {
        return thumbnailPath;
    }

    public LocalMedia setThumbnailPath(String thumbnailPath) {
        this.thumbnailPath = thumbnailPath;
        return this;
    }

    public String getBigThumbnailPath() {
        return bigThumbnailPath;
    }

    public LocalMedia setBigThumbnailPath(String bigThumbnailPath) {
        this.bigThumbnailPath = bigThumbnailPath;
        return this;
    }

    public String getFolderId() {
        return folderId;
    }

    public LocalMedia setFolderId(String folderId) {
        this.folderId = folderId;
        return this;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.path);
        dest.writeLong(this.duration);
        dest.writeLong(this.modifyTime);
        // The flag travels as byte 1 or 0; the reading constructor treats any nonzero byte as
        // true.
        dest.writeByte(this.isSelected ? (byte) 1 : (byte) 0);
        dest.writeInt(this.type);
        dest.writeString(this.id);
        dest.writeString(this.thumbnailPath);
        dest.writeString(this.bigThumbnailPath);
        dest.writeString(this.folderId);
    }

    public static final Parcelable.Creator<LocalMedia> CREATOR = new Parcelable.Creator<LocalMedia>() {

        @Override
        public LocalMedia createFromParcel(Parcel in) {
            return new LocalMedia(in);
        }

        @Override
        public LocalMedia[] newArray(int size) {
            return new LocalMedia[size];
        }
    };

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        LocalMedia that = (LocalMedia) o;

        // Only path decides equality; two entries whose paths are both null are equal to each
        // other.
        return path != null ? path.equals(that.path) : that.path == null;

    }

    @Override
    public int hashCode() {
        // Hashes the same single field that equals compares, keeping the two consistent; a null
        // path hashes to 0.
        return path != null ? path.hashCode() : 0;
    }

    @Override
    public String toString() {
        return "LocalMedia{" +
                "duration=" + duration +
                ", path='" + path + '\'' +
                ", modifyTime=" + modifyTime +
                ", isSelected=" + isSelected +
                ", type=" + type +
                ", thumbnailPath='" + thumbnailPath + '\'' +
                ", bigThumbnailPath='" + bigThumbnailPath + '\'' +
                '}';
    }
}
