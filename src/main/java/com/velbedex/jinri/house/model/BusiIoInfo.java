/*
 * Serializable holder for one entry with an id, name, distance and category. The String getters
 * return an empty string in place of null, while the public fields can still hold null. The
 * distance is stored and returned unchanged.
 */
package com.velbedex.jinri.house.model;

import com.velbedex.jinri.utils.StringUtils;

import java.io.Serializable;

public class BusiIoInfo implements Serializable {
    private static final long serialVersionUID = -4185839586762525848L;
    public String id;
    public String name;
    public double dis;
    public String category;

    public BusiIoInfo(){
    }

    public BusiIoInfo(String id,String name,double dis,String category){
        this.id = id;
        this.name = name;
        this.dis = dis;
        this.category = category;
    }

    /**
     * Only the getter turns a null id into ""; reading the public field directly can still give
     * null.
     */
    public String  getId(){
        return StringUtils.nullToEmpty(id);
    }

    public void setId(String id){
        this.id = id;
    }

    public String getName(){
        return StringUtils.nullToEmpty(name);
    }

    public void setName(String name){
        this.name = name;
    }

    public double getDis(){
        return dis;
    }

    public void setDis(double dis){
        this.dis = dis;
    }

    public String  getCategory(){
        return StringUtils.nullToEmpty(category);
    }

    public void setCategory(String category){
        this.category = category;
    }

}
