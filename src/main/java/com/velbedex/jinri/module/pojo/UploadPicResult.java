/*
 * Plain result holder for a server reply with status and message strings, a local path and an
 * array of URL entries. isSuccess treats ret "0" as success and isAccountValid matches ret "-1".
 * getUrls swaps a null array for an empty one, so callers can loop without a null check.
 */
package com.velbedex.jinri.module.pojo;

import java.io.Serializable;
import java.util.Arrays;

public class UploadPicResult implements Serializable {

	private static final long serialVersionUID = 9086650297579175076L;
	public String info = "";
	public String pic_md5 = "";
	public String pic_url = "";
	public String retmsg = "";
	public String mLocalPicPath="";
	public String ret = "";
	public UploadPicUrl[] urls;
	
	public String img;
	public String video;
	public String errmsg;
	/**
	 * Replaces a null urls with a zero-length array and keeps it in the field, so later calls
	 * return that same array.
	 */
	public UploadPicUrl[] getUrls(){
		if(urls == null){
			urls = new UploadPicUrl[0];
		}
		return urls;
	}

	@Override
	public String toString() {
		return "UploadPicResult [info=" + info + ", pic_md5=" + pic_md5
				+ ", pic_url=" + pic_url + ", ret=" + ret + ", retmsg="
				+ retmsg + " mLocalPicPath: "+mLocalPicPath+", urls=" + Arrays.toString(urls) + "]";
	}

	public boolean isSuccess(){
		return "0".equals(ret);
	}

	public static final String ERROR_ACCOUNT_VALID = "-1";
	public boolean isAccountValid(){
		return ERROR_ACCOUNT_VALID.equals(ret);
	}
}
