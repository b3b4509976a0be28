/*
 * Represents one media bucket on the device. valueOf reads its id, display name, cover file and
 * item count from a cursor row. The folder then carries the list of its media plus a separate list
 * of the ones picked, and both getters recreate a list that is null. The whole object, lists
 * included, can be parceled, with the Parcel constructor reading fields in writeToParcel's order.
 * Identity rests on the id alone through equals and hashCode.
 */
package com.velbedex.jinri.module.mediasource.model;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.velbedex.jinri.module.mediasource.ObservableList.ObservableArrayList;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 文件夹实体
 */
public class LocalMediaFolder implements Parcelable, Serializable {
    private static final long serialVersionUID = 8978990330784598587L;

    /**
     * Starts as an empty string rather than null, so folders made with the no-arg constructor all
     * compare equal to one another until an id is set.
     */
    private String id = "";
    // 文件夹名称
    private String name;
    // 文件夹路径
    private String path;
    /**
     * Cover fields come from the DATA and _ID columns of the row that valueOf reads.
     */
    private String coverPath;
    private String coverId;
    /**
     * Item count taken from the cursor's "count" column and stored apart from medias, so it need
     * not match medias.size().
     */
    private int mediaNum;
    private boolean isChecked;
    private int type;
    private long modifyTime;
    /**
     * Starts as an ObservableArrayList, but the Parcel constructor replaces it with the list
     * createTypedArrayList builds, so after unparceling it is no longer an ObservableArrayList.
     */
    private ArrayList<LocalMedia> medias = new ObservableArrayList<>();
    private ArrayList<LocalMedia> selectMedias = new ArrayList<>();

    public LocalMediaFolder() {
    }

    /**
     * path and the two lists are not set here; path stays null unless setPath is called.
     */
    public LocalMediaFolder(String id, String name, String coverPath, String coverId, int mediaNum, long modifyTime, int type) {
        this.id = id;
        this.name = name;
        this.coverPath = coverPath;
        this.coverId = coverId;
        this.mediaNum = mediaNum;
        this.modifyTime = modifyTime;
        this.type = type;
    }

    /**
     * Field order must stay identical to writeToParcel; the two typed lists sit between modifyTime
     * and coverPath.
     */
    public LocalMediaFolder(Parcel in) {
        this.name = in.readString();
        this.path = in.readString();
        this.mediaNum = in.readInt();
        this.isChecked = in.readByte() != 0;
        this.type = in.readInt();
        this.modifyTime = in.readLong();
        this.medias = in.createTypedArrayList(LocalMedia.CREATOR);
        this.selectMedias = in.createTypedArrayList(LocalMedia.CREATOR);
        this.coverPath = in.readString();
        this.coverId = in.readString();
        this.id = in.readString();
    }

    public String getName() {
        return name;
    }

    public LocalMediaFolder setName(String name) {
        this.name = name;
        return this;
    }

    public String getPath() {
        return path;
    }

    public LocalMediaFolder setPath(String path) {
        this.path = path;
        return this;
    }

    public String getId() {
        return id;
    }

    public LocalMediaFolder setId(String id) {
        this.id = id;
        return this;
    }

    /**
     * Returns "-1" in place of a null or empty coverId, the same substitute LocalMedia.getId uses.
     */
    public String getCoverId() {
        return TextUtils.isEmpty(coverId) ? "-1" : coverId;
    }

    public LocalMediaFolder setCoverId(String coverId) {
        this.coverId = coverId;
        return this;
    }

    public String getCoverPath() {
        return coverPath;
    }

    public LocalMediaFolder setCoverPath(String coverPath) {
        this.coverPath = coverPath;
        return this;
    }

    public int getMediaNum() {
        return mediaNum;
    }

    public LocalMediaFolder setMediaNum(int mediaNum) {
        this.mediaNum = mediaNum;
        return this;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public LocalMediaFolder setChecked(boolean checked) {
        isChecked = checked;
        return this;
    }

    public int getType() {
        return type;
    }

    public LocalMediaFolder setType(int type) {
        this.type = type;
        return this;
    }

    public long getModifyTime() {
        return modifyTime;
    }

    public LocalMediaFolder setModifyTime(long modifyTime) {
        this.modifyTime = modifyTime;
        return this;
    }

    /**
     * Recreates the list when it is null, which can follow setMedias(null) or a parcel that held a
     * null list, so callers always get a non-null list.
     */
    public ArrayList<LocalMedia> getMedias() {
        if (medias == null) {
            this.medias = new ObservableArrayList<>();
        }
        return medias;
    }

    /**
     * Accepts only an ObservableArrayList, so a plain ArrayList has to be converted first; the
     * getter still returns it typed as ArrayList.
     */
    public LocalMediaFolder setMedias(ObservableArrayList<LocalMedia> medias) {
        this.medias = medias;
        return this;
    }

    /**
     * Same lazy recreation as getMedias, but as a plain ArrayList.
     */
    public ArrayList<LocalMedia> getSelectMedias() {
        if (selectMedias == null) {
            this.selectMedias = new ArrayList<>();
        }
        return selectMedias;
    }

    public LocalMediaFolder setSelectMedias(ArrayList<LocalMedia> selectMedias) {
        this.selectMedias = selectMedias;
        return this;
    }

    /**
     * Maps the cursor's current row to a folder. Type 0 reads the image bucket columns and type 1
     * the video ones, and the stored type is set to the matching constant. The cursor must also
     * supply a column named "count", which is not a standard MediaStore column, for example a
     * grouped count aliased under that name.
     */
    public static LocalMediaFolder valueOf(Cursor data, int type) {
        // 图片库
        if (type == 0) {
            return new LocalMediaFolder(
                    data.getString(data.getColumnIndex(MediaStore.Images.ImageColumns.BUCKET_ID)),
                    data.getString(data.getColumnIndex(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME)),
                    data.getString(data.getColumnIndex(MediaStore.Images.ImageColumns.DATA)),
                    data.getString(data.getColumnIndex(MediaStore.Images.ImageColumns._ID)),
                    data.getInt(data.getColumnIndex("count")),
                    data.getLong(data.getColumnIndex(MediaStore.Images.Media.DATE_ADDED)),
                    0);
        } else if (type == 1) {
            // 视频库
            return new LocalMediaFolder(
                    data.getString(data.getColumnIndex(MediaStore.Video.VideoColumns.BUCKET_ID)),
                    data.getString(data.getColumnIndex(MediaStore.Video.VideoColumns.BUCKET_DISPLAY_NAME)),
                    data.getString(data.getColumnIndex(MediaStore.Video.VideoColumns.DATA)),
                    data.getString(data.getColumnIndex(MediaStore.Video.VideoColumns._ID)),
                    data.getInt(data.getColumnIndex("count")),
                    data.getLong(data.getColumnIndex(MediaStore.Video.Media.DATE_ADDED)),
                    1);
        }
        // Any type other than 0 or 1 yields null.
        return null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeString(this.path);
        dest.writeInt(this.mediaNum);
        dest.writeByte(this.isChecked ? (byte) 1 : (byte) 0);
        dest.writeInt(this.type);
        dest.writeLong(this.modifyTime);
        // writeTypedList writes each LocalMedia through its own writeToParcel, so LocalMedia's
        // field order is part of this format too.
        dest.writeTypedList(this.medias);
        dest.writeTypedList(this.selectMedias);
        dest.writeString(this.coverPath);
        dest.writeString(this.coverId);
        dest.writeString(this.id);
    }

    public static final Parcelable.Creator<LocalMediaFolder> CREATOR = new Parcelable.Creator<LocalMediaFolder>() {

        @Override
        public LocalMediaFolder createFromParcel(Parcel in) {
            return new LocalMediaFolder(in);
        }

        @Override
        public LocalMediaFolder[] newArray(int size) {
            return new LocalMediaFolder[size];
        }
    };

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        LocalMediaFolder folder = (LocalMediaFolder) o;

        // Only id decides equality, matching hashCode; name, cover and lists are ignored.
        return id != null ? id.equals(folder.id) : folder.id == null;

    }

    @Override
    public int hashCode() {
        return id != null ? id.hashCode() : 0;
    }
}
