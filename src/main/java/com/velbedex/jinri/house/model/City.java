/*
 * Serializable city record that also carries a located address, an array of nearby BusiIoInfo
 * entries, a time stamp and a channel. Most String getters pass their field through
 * StringUtils.nullToEmpty, so callers get "" rather than null. getShowName, getProvincename and
 * getProvinceid instead return the raw field. Equality is decided by cityid when both sides have
 * one and otherwise by adCode, and hashCode is kept constant to stay consistent with that rule.
 * getBusiArea replaces a null array with an empty one on first read.
 */
package com.velbedex.jinri.house.model;

import android.text.TextUtils;

import com.velbedex.jinri.utils.StringUtils;

import java.io.Serializable;

/**
 * 城市.
 */
public class City implements Serializable {
    private static final long serialVersionUID = 368799247385737832L;
    public String adCode;
    public String cityid;
    public String cityalias;
    public String cityname;
    public String center_x;
    public String center_y;
    public String provinceid;
    public String provincename;
    //标识城市属于第几个字母
    public String indexStr;
    public String showName;
    public String citypinyin;
    public double lat;
    public double lon;
    // 添加地址.
    public String  loc_addr;
    public String loc_name; // 名称.
    public String  loc_catalog; //标签
    public String loc_street; //街道
    public String loc_streetNo; //门牌
    public String loc_accuracy; // 定位精度.
    /**
     * Null until set or until getBusiArea is called, which stores an empty array here.
     */
    public BusiIoInfo busiArea[];

    /**
     * Read and written only through getTimeMillis and setTimeMillis, whose names differ from the
     * field.
     */
    public long actionTime;
   // 渠道
    public String channel;

    public String localtion;

    /**
     * Unlike most getters in this class, this returns null when the field is unset.
     */
    public String getShowName() {
        return showName;
    }

    public void setShowName(String showName) {
        this.showName = showName;
    }

    //标识是否是省.
    public int isProvince = 0;
    public City()
    {

    }

    /**
     * Returns the raw field, so the result can be null; the same holds for getProvinceid.
     */
    public String getProvincename() {
        return provincename;
    }

    public void setProvincename(String provincename) {
        this.provincename = provincename;
    }

    public String getProvinceid() {
        return provinceid;
    }

    public void setProvinceid(String provinceid) {
        this.provinceid = provinceid;
    }

    /**
     * Stores the value as given with no range check; the field starts at 0.
     */
    public void setIsProvince(int isProvice)
    {
        this.isProvince = isProvice;
    }

    public int getIsProvince()
    {
        return this.isProvince;
    }

    public String getCityid(){
        return StringUtils.nullToEmpty(cityid);
    }

    public void setCityid(String cityid){
        this.cityid=cityid;
    }

    public String getCityalias(){
        return StringUtils.nullToEmpty(cityalias);
    }

    public void setCityalias(String cityalias){
        this.cityalias=cityalias;
    }

    public String getCityname(){
        return StringUtils.nullToEmpty(cityname);
    }

    public void setCityname(String cityname){
        this.cityname=cityname;
    }

    public String getCenter_x(){
        return StringUtils.nullToEmpty(center_x);
    }

    public void setCenter_x(String center_x){
        this.center_x=center_x;
    }

    public String getCenter_y(){
        return StringUtils.nullToEmpty(center_y);
    }

    public void setCenter_y(String center_y){
        this.center_y=center_y;
    }

    public String getIndexStr(){
        return StringUtils.nullToEmpty(indexStr);
    }

    public void setIndexStr(String indexStr){
        this.indexStr=indexStr;
    }
    public String getCitypinyin() {
        return  StringUtils.nullToEmpty(citypinyin);
    }
    public void setCitypinyin(String citypinyin){
        this.citypinyin = citypinyin;
    }

    public String getChannel() {
        return  StringUtils.nullToEmpty(channel);
    }
    public void setChannel(String channel){
        this.channel = channel;
    }

    public String getLocaltion() {
        return  StringUtils.nullToEmpty(localtion);
    }
    public void setLocaltion(String localtion){
        this.localtion = localtion;
    }


    @Override
    public boolean equals(Object o) {
        if (o == this)
            return true;
        if (o == null || !(o instanceof City)) {
            return false;
        }
        City city = (City) o;
        // cityid decides only when both sides have a non-empty one. For example, A with cityid "7"
        // and adCode "x" equals B with no cityid and adCode "x", because the test falls through to
        // adCode. Since the getters turn null into "", the adCode comparison never sees null, and
        // two cities that lack both a shared cityid and any adCode compare equal.
        if (!TextUtils.isEmpty(city.getCityid()) && !TextUtils.isEmpty(
                getCityid()))
            return city.getCityid().equals(getCityid());
        else
            return city.getAdCode().equals(getAdCode());
    }

    /**
     * equals may match on cityid or on adCode, and a chain of such matches can join any two
     * cities, so only a constant hash keeps equal cities in the same bucket.
     */
    @Override
    public int hashCode() {
        return 0;
    }

    public String getAdCode() {
        return StringUtils.nullToEmpty(adCode);
    }

    public void setAdCode(String adCode) {
        this.adCode = adCode;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLon() {
        return lon;
    }

    public void setLon(double lon) {
        this.lon = lon;
    }

    public String getLocAddr() {
        return StringUtils.nullToEmpty(loc_addr);
    }

    public void setLocAddr(String loc_addr) {
        this.loc_addr = loc_addr;
    }

    public String getLocName() {
        return StringUtils.nullToEmpty(loc_name);
    }

    public void setLocName(String loc_name) {
        this.loc_name = loc_name;
    }

    public String getLocCatalog() {
        return StringUtils.nullToEmpty(loc_catalog);
    }

    public void setLocCatalog(String loc_catalog) {
        this.loc_catalog = loc_catalog;
    }

    public String getLocStreet() {
        return StringUtils.nullToEmpty(loc_street);
    }

    public void setLocStreet(String loc_street) {
        this.loc_street = loc_street;
    }

    public String getLocstreetNo() {
        return StringUtils.nullToEmpty(loc_streetNo);
    }

    public void setLocStreetNo(String loc_streetNo) {
        this.loc_streetNo = loc_streetNo;
    }

    public String getLocAccuracy() {
        return StringUtils.nullToEmpty(loc_accuracy);
    }

    public void setLocAccuracy(String loc_accuracy) {
        this.loc_accuracy = loc_accuracy;
    }

    /**
     * Writes the empty array back to the field, so every later call returns that same instance
     * until setBusiArea replaces it.
     */
    public BusiIoInfo[] getBusiArea(){
        if(busiArea == null){
            busiArea = new BusiIoInfo[0];
        }
        return busiArea;
    }

    public void setBusiArea(BusiIoInfo busiArea[]){
        this.busiArea = busiArea;
    }

    /**
     * Returns actionTime; 0 when it was never set.
     */
    public long getTimeMillis(){
        return actionTime;
    }

    public void setTimeMillis(long actionTime){
        this.actionTime = actionTime;
    }


}
