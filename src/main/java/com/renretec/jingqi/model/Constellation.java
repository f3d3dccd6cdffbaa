/*
 * Holds one constellation's profile that Gson fills from the JSON keys named in each
 * @SerializedName; every field is a string except the int mIndex.
 */
package com.renretec.jingqi.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 
 * @ClassName: Constellation
 * @Description: 星座个性的实体类
 * 
 */
public class Constellation implements Serializable {
	private static final long serialVersionUID = 1L;
	@SerializedName("name")
	public String mName;
	@SerializedName("time")
	public String mTime;
	@SerializedName("property")
	public String mProperty;
	@SerializedName("nature")
	public String mNature;
	@SerializedName("pregnancy_time")
	public String mPregnancyTime;
	/**
	 * A missing "index" key leaves mIndex at its default of 0.
	 */
	@SerializedName("index")
	public int mIndex;
	@SerializedName("govern")
	public String mGovern;
}
