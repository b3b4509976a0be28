/*
 * Holds the reply to a publish request: a status code, an error message and an optional DataBean
 * with the published item's id, time and cid. It can travel as a Parcel or through Java
 * serialization. isSuccess and isAccountLoginValid classify the code as zero for success and -2
 * for the re-login case. The writeToParcel and Parcel constructor pairs of both classes must stay
 * in matching field order. feedId is set separately by callers and is not part of the Parcel form.
 */
package com.velbedex.jinri.module.pubarticle.upload;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class PublishArticleResult implements Parcelable, Serializable {
    private static final long serialVersionUID = 3234148755150033296L;

    // 标注此发文错误需要重新登录
    public static final int ERROR_ACCOUNT_LOGIN_VALID = -2;
    /**
     * This field is public and also has a getter and setter, so it can be changed from either
     * path.
     */
    public int ret;
    private String errmsg;
    private DataBean data;

    @Override
    public String toString() {
        return "{" +
                "ret=" + ret +
                ", errmsg='" + errmsg + '\'' +
                ", data=" + (data != null ? data.toString() : "data is null") +
                '}';
    }

    public int getRet() {
        return ret;
    }

    public void setRet(int ret) {
        this.ret = ret;
    }

    public String getErrmsg() {
        return errmsg;
    }

    public void setErrmsg(String errmsg) {
        this.errmsg = errmsg;
    }

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public boolean isSuccess() {
        return ret == 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.ret);
        dest.writeString(this.errmsg);
        // writeParcelable also records the class name, so a null data is allowed and comes back as
        // null.
        dest.writeParcelable(this.data, flags);
    }

    public PublishArticleResult() {
    }

    protected PublishArticleResult(Parcel in) {
        this.ret = in.readInt();
        this.errmsg = in.readString();
        // DataBean's class loader is passed so that the recorded class name can be resolved to
        // DataBean.CREATOR when the object is rebuilt.
        this.data = in.readParcelable(DataBean.class.getClassLoader());
    }

    /**
     * This is true only for the code -2; any other nonzero code is an ordinary failure.
     */
    public boolean isAccountLoginValid() {
        return getRet() == ERROR_ACCOUNT_LOGIN_VALID;
    }

    /**
     * Its Parcel layout is a string, a long and a string, in the order id, time, cid. The Parcel
     * constructor reads them back in that same order.
     */
    public static class DataBean implements Parcelable {
        public String id;
        public long time;
        public String cid;

        @Override
        public String toString() {
            return "DataBean{" +
                    "id='" + id + '\'' +
                    ", time=" + time +
                    ", cid='" + cid + '\'' +
                    '}';
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.id);
            dest.writeLong(this.time);
            dest.writeString(this.cid);
        }

        public DataBean() {
        }

        protected DataBean(Parcel in) {
            this.id = in.readString();
            this.time = in.readLong();
            this.cid = in.readString();
        }

        public static final Creator<DataBean> CREATOR = new Creator<DataBean>() {
            @Override
            public DataBean createFromParcel(Parcel source) {
                return new DataBean(source);
            }

            @Override
            public DataBean[] newArray(int size) {
                return new DataBean[size];
            }
        };
    }


    public static final Parcelable.Creator<PublishArticleResult> CREATOR = new Parcelable.Creator<PublishArticleResult>() {
        @Override
        public PublishArticleResult createFromParcel(Parcel source) {
            return new PublishArticleResult(source);
        }

        @Override
        public PublishArticleResult[] newArray(int size) {
            return new PublishArticleResult[size];
        }
    };

    /**
     * writeToParcel does not write this field, so a copy rebuilt from a Parcel has feedId null.
     * Java serialization does keep it, because the field is not transient.
     */
    private String feedId;
    public void setFeedId(String feedId) {
        this.feedId = feedId;
    }

    public String getFeedId() {
        return feedId;
    }
}
