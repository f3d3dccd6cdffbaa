package com.renretec.jingqi.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 
 * @ClassName: Horoscope
 * @Description: 运势的实体类
 * 
 */
public class Horoscope implements Serializable {
	private static final long serialVersionUID = 1L;
	public String mName;
	public int mIndex;
	/**
	 * Both start non-null, so callers can add children without a null check.
	 */
	public ArrayList<HoroscopeChild> horosopeChilds = new ArrayList<Horoscope.HoroscopeChild>();
	public HoroscopeChild horoscopeChild = new HoroscopeChild();

	/**
	 * Inner, not static: a child can only be created through an enclosing Horoscope instance, and
	 * is serialized with it.
	 */
	public class HoroscopeChild implements Serializable {
		public String mAllHoroscope;
		public String mLoveHoroscope;
		public String mHealthyHoroscope;
		public String mJobWanted;
		public String mCuaseHoroscope;
		public String mLukeyDay;
		public String mPropertyHoroscope;
	}
}
