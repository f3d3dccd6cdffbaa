/*
 * Pairs a constellation id with a display name and a date string, and the ID_ constants give the
 * ids used for the twelve signs. All three fields are set only through the constructor.
 */
package com.renretec.jingqi.model;

import java.io.Serializable;

/**
 * 
 * @ClassName: Xingzuo
 * @Description: 星座实体类
 * 
 */
public class Xingzuo implements Serializable {
	private static final long serialVersionUID = 1L;
//星座常量的定序
	public static final int ID_BAIYANG = 1;
	public static final int ID_JINNIU = ID_BAIYANG + 1;
	public static final int ID_SHUANGZI = ID_JINNIU + 1;
	public static final int ID_JUXIE = ID_SHUANGZI + 1;
	public static final int ID_SHIZI = ID_JUXIE + 1;
	public static final int ID_CHUNV = ID_SHIZI + 1;
	public static final int ID_TIANPING = ID_CHUNV + 1;
	public static final int ID_TIANXIE = ID_TIANPING + 1;
	public static final int ID_SHESHOU = ID_TIANXIE + 1;
	/**
	 * The ids run 1 through 9 for the first nine constants and then 16, 17 and 18 for the last
	 * three, so any code that maps ids to positions must use these exact values rather than a
	 * range from 1 to 12.
	 */
	public static final int ID_MOJIE = 16;
	public static final int ID_SHUIPING = ID_MOJIE + 1;
	public static final int ID_SHUANGYU = ID_SHUIPING + 1;

	public int mId;
	public String mName;
	public String mDate;

	public Xingzuo(int id, String name, String date) {
		mId = id;
		mName = name;
		mDate = date;
	}
}
