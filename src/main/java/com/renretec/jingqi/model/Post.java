/*
 * Holds one article that Gson fills from JSON: id, title and content map to string keys, and the
 * va_img_info array becomes Image objects that each carry only an image id.
 */
package com.renretec.jingqi.model;

import com.google.gson.annotations.SerializedName;

/**
 * 
 * @ClassName: Post
 * @Description: 文章数据的实体类
 * 
 */
public class Post {
	@SerializedName("postid")
	public String mId;
	@SerializedName("title")
	public String mTitle;
	@SerializedName("content")
	public String mContent;
	@SerializedName("va_img_info")
	public Image[] mImages;

	public static class Image {
		@SerializedName("imageid")
		public String mId;
	}
}
