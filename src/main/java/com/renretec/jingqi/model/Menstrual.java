/*
 * Holds the begin and end Date of one menstrual span, and toString prints both through
 * DateUtil.format using the same pattern.
 */
package com.renretec.jingqi.model;

import com.renretec.jingqi.util.DateUtil;

import java.util.Date;

/**
 * 
 * @ClassName: Menstrual
 * @Description: 经期数据的实体类
 * 
 */
public class Menstrual {
	public Date mBeginDate;
	public Date mEndDate;

	@Override
	public String toString() {
		return "begin date: " + DateUtil.format(mBeginDate, "yyyy-MM-dd HH:mm:ss")
				+ ", end date: " + DateUtil.format(mEndDate, "yyyy-MM-dd HH:mm:ss");
	}
}
