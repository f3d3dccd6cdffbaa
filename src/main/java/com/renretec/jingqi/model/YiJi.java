/*
 * Holds two string lists that Gson fills from the JSON keys yi_list and ji_list.
 */
package com.renretec.jingqi.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * 
 * @ClassName: YiJi
 * @Description: 宜忌数据的实体类
 * 
 */
public class YiJi {
	@SerializedName("yi_list")
	public ArrayList<String> mYiList;
	@SerializedName("ji_list")
	public ArrayList<String> mJiList;
}
