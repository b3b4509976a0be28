/*
 * Holds one place as five strings (distince, lng, lat, address, locationname) that can move
 * between components as an Android Parcel or by Java serialization. Coordinates stay as text:
 * getLatitude and getLongitude parse them to doubles with a 0.0 fallback, and setLatitude and
 * setLongitude write them back as text. getLocationname and getAddress clear text that contains
 * "Unknown" and save the result back into the field. So reading them changes later Parcel output,
 * toString and isAvailable.
 */
package com.velbedex.jinri.module.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import com.velbedex.jinri.utils.StringUtils;

import java.io.Serializable;

public class LocationItem implements Parcelable,Serializable{
    private static final long serialVersionUID = 5362585089917371L;
    public String distince;//距离
    public String lng;//经度
    public String lat;//纬度
    public String address;//地址
    public String locationname;//出现的地址

    public LocationItem() {
    }

    /**
     * Reads the strings in the same order writeToParcel writes them. Adding or reordering a field
     * means changing both methods together, or values land in the wrong fields.
     */
    public LocationItem(Parcel in) {
        this.distince = in.readString();
        this.lng = in.readString();
        this.lat = in.readString();
        this.address = in.readString();
        this.locationname = in.readString();
    }

    /**
     * Android rebuilds instances through CREATOR; createFromParcel and newArray forward to the
     * typed helpers below.
     */
    public static final Creator<LocationItem> CREATOR = new Creator() {
        public LocationItem createItem(Parcel parcel) {
            return new LocationItem(parcel);
        }

        public LocationItem[] createItemArray(int size) {
            return new LocationItem[size];
        }

        @Override
        public Object createFromParcel(Parcel in) {
            return this.createItem(in);
        }

        @Override
        public Object[] newArray(int size) {
            return this.createItemArray(size);
        }
    };


    /**
     * Copies all five references from item; a null item throws NullPointerException.
     */
    public LocationItem(LocationItem item) {
        super();
        this.locationname = item.locationname;
        this.address = item.address;
        this.lat = item.lat;
        this.lng = item.lng;
        this.distince = item.distince;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.distince);
        dest.writeString(this.lng);
        dest.writeString(this.lat);
        dest.writeString(this.address);
        dest.writeString(this.locationname);
    }

    /**
     * 过滤包含有Unknown字符串的文字
     */
    public String getLocationname() {
        // The filtered value replaces the field, so a name like "Unknown area" is cleared for
        // good, not just for this call.
        locationname = filterAddrStr(locationname);
        return locationname;
    }

    public void setLocationname(String locationname) {
        this.locationname = locationname;
    }



    public double getLatitude() {
        double dLatitude = 0.0;
        try {
            // A null or non-numeric lat such as "abc" makes valueOf throw, and the catch leaves
            // 0.0; "39.9" gives 39.9.
            dLatitude = Double.valueOf(lat);
        } catch (Exception e) {
        }
        return dLatitude;
    }

    public void setLatitude(double lat) {
        try {
            // Stores the decimal text, e.g. 116.4 becomes "116.4", which getLat then returns.
            this.lat = String.valueOf(lat);
        } catch (Exception e) {
        }
    }

    public double getLongitude() {
        double dLongitude = 0.0;
        try {
            dLongitude = Double.valueOf(lng);
        } catch (Exception e) {
        }
        return dLongitude;
    }

    public void setLongitude(double lng) {
        try {
            this.lng = String.valueOf(lng);
        } catch (Exception e) {
        }
    }

    public boolean isAvailable() {
        // Available if either coordinate is at least 0.01 away from zero, or the filtered name or address is
        // non-empty. A negative coordinate such as -33.9 counts as present. Calling this also
        // rewrites locationname and address through their getters.
        return !(Math.abs(getLatitude()) < 0.01) || !(Math.abs(getLongitude()) < 0.01) || !"".equals(getLocationname()) || !"".equals(getAddress());
    }

    public void setValue(LocationItem currentLocationItem) {
        // Same five-field copy as the copy constructor, but into this existing object; a null
        // argument throws NullPointerException.
        this.locationname = currentLocationItem.locationname;
        this.address = currentLocationItem.address;
        this.lat = currentLocationItem.lat;
        this.lng = currentLocationItem.lng;
        this.distince = currentLocationItem.distince;
    }

    public void reset() {
        locationname = "";
        address = "";
        // Coordinates become "0.0" rather than empty, so getLatitude and getLongitude read 0.0
        // without going through their catch.
        lat = "0.0";
        lng = "0.0";
        distince = "";
    }

    public String getDistince() {
        return StringUtils.nullToEmpty(distince);
    }

    public void setDistince(String distince) {
        this.distince = distince;
    }

    public String getLng() {
        return StringUtils.nullToEmpty(lng);
    }

    public void setLng(String lng) {
        this.lng = lng;
    }

    public String getLat() {
        return StringUtils.nullToEmpty(lat);
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    /**
     * 过滤包含有Unknown字符串的文字
     */
    public String getAddress() {
        address = filterAddrStr(address);
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    /**
     *过滤包含有Unknown字符串的文字
     */
    private String filterAddrStr(String addrText) {
        // The match is case-sensitive and may occur anywhere in the text: "Unknown road" yields
        // "", while "unknown road" is not filtered.
        String filter_text = "Unknown";
        addrText = StringUtils.nullToEmpty(addrText);
        if(addrText.indexOf(filter_text) >= 0) {
            return "";
        } else {
            return addrText;
        }
    }

    @Override
    public String toString() {
        // Appends each field that StringUtils.isEmpty does not reject, each followed by a comma,
        // in the order name, distince, lng, lat, address. For example, name "Park", lng "2.5" and
        // lat "1.5" give "Park,2.5,1.5,". Fields are read directly, so no Unknown filter applies
        // here.
        StringBuffer sb = new StringBuffer();

        if (!StringUtils.isEmpty(locationname)) {
            sb.append(locationname);
            sb.append(",");
        }

        if (!StringUtils.isEmpty(distince)) {
            sb.append(distince);
            sb.append(",");
        }

        if (!StringUtils.isEmpty(lng)) {
            sb.append(lng);
            sb.append(",");
        }

        if (!StringUtils.isEmpty(lat)) {
            sb.append(lat);
            sb.append(",");
        }

        if (!StringUtils.isEmpty(address)) {
            sb.append(address);
            sb.append(",");
        }

        return sb.toString();
    }
}
