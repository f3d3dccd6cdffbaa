/*
 * Holds one app entry that Gson fills from the JSON keys named in each @SerializedName; all four
 * fields are plain strings.
 */
package com.renretec.jingqi.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 
 * @ClassName: App
 * @Description: app的实体类
 * 
 */
public class App implements Serializable {
	private static final long serialVersionUID = 1L;
	@SerializedName("name")
	public String mName;
	@SerializedName("icon")
	public String mIconUrl;
	@SerializedName("url")
	public String mDownloadUrl;
	@SerializedName("desc")
	public String mDescription;
}
