/*
 * Carries one rank string through a Parcel. The Parcel constructor reads the fields in exactly the
 * order writeToParcel writes them.
 */
package com.velbedex.jinri.module.feed.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rank label of an item in the rank channel, filled by RankFeedDataProvider.
 */
public class RawFeedRankData implements Parcelable {
    public String rank;

    public RawFeedRankData() {
    }

    protected RawFeedRankData(Parcel in) {
        // Must mirror writeToParcel: a new field has to be written and read at the same position
        // in both methods.
        rank = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(rank);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<RawFeedRankData> CREATOR = new Creator<RawFeedRankData>() {
        @Override
        public RawFeedRankData createFromParcel(Parcel in) {
            return new RawFeedRankData(in);
        }

        @Override
        public RawFeedRankData[] newArray(int size) {
            return new RawFeedRankData[size];
        }
    };
}
