package com.renretec.jingqi;

import android.app.Application;

import com.renretec.jingqi.api.ApiParser;
import com.renretec.jingqi.db.DatabaseHelper;
import com.renretec.jingqi.model.Info;
import com.renretec.jingqi.model.YiJi;

/**
 * Keeps the saved Info and the bundled 宜/忌 data for the whole app.
 */
public class LehoApplication extends Application {

	private Info mInfo;
	private YiJi mJingqiYiJi;
	private YiJi mPailuanriYiJi;
	private YiJi mWeixianqiYiJi;
	private YiJi mAnquanqiYiJi;

	/**
	 * Null while no Info is saved; the database is read again on the next call then.
	 */
	public Info getInfo() {
		if (mInfo == null) {
			mInfo = new DatabaseHelper(this).getInfo();
		}
		return mInfo;
	}

	public void setInfo(Info info) {
		mInfo = info;
	}

	/**
	 * Forgets the kept Info, so the next getInfo reads the database.
	 */
	public void removeInfo() {
		mInfo = null;
	}

	/**
	 * flag is a MenstrualHelper day flag: 0x01 period, else 0x04 ovulation day, else 0x02 fertile
	 * window, else the safe days.
	 */
	public YiJi getYiji(int flag) {
		if ((flag & 0x01) != 0) {
			if (mJingqiYiJi == null) {
				mJingqiYiJi = ApiParser.getJingqiYiJi(this);
			}
			return mJingqiYiJi;
		} else if ((flag & 0x04) != 0) {
			if (mPailuanriYiJi == null) {
				mPailuanriYiJi = ApiParser.getPailuanriYiJi(this);
			}
			return mPailuanriYiJi;
		} else if ((flag & 0x02) != 0) {
			if (mWeixianqiYiJi == null) {
				mWeixianqiYiJi = ApiParser.getWeixianqiYiJi(this);
			}
			return mWeixianqiYiJi;
		} else {
			if (mAnquanqiYiJi == null) {
				mAnquanqiYiJi = ApiParser.getAnquanqiYiJi(this);
			}
			return mAnquanqiYiJi;
		}
	}
}
