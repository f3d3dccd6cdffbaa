/*
 * Holds four ratings that Gson fills from JSON. Each int rating pairs with a content string under
 * the key sharing its prefix; for example, meiji_rating goes with meiji_content.
 */
package com.renretec.jingqi.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 
  * @ClassName: Zhishu
  * @Description: 指数数据的实体类
  *
 */
public class Zhishu implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * A missing rating key leaves its field at 0.
	 */
	@SerializedName("meiji_rating")
	public int mMeijiRating;
	@SerializedName("jianfei_rating")
	public int mJianfeiRating;
	@SerializedName("shouyun_rating")
	public int mShouyunRating;
	@SerializedName("shenti_rating")
	public int mShentiRating;

	@SerializedName("meiji_content")
	public String mMeijiContent;
	@SerializedName("jianfei_content")
	public String mJianfeiContent;
	@SerializedName("shouyun_content")
	public String mShouyunContent;
	@SerializedName("shenti_content")
	public String mShentiContent;
}
