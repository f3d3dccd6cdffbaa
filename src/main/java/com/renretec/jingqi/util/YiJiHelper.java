/*
 * Picks two or three entries from each list of the application's YiJi for a version, starting at
 * indexes taken from the date's hash, so equal dates give equal picks; null without a YiJi.
 */
package com.renretec.jingqi.util;

import android.content.Context;

import com.renretec.jingqi.LehoApplication;
import com.renretec.jingqi.model.YiJi;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

public final class YiJiHelper {

	private YiJiHelper() {
		// NO-OP
	}

	public static String[][] getYiji(Context context, Date date, int version) {
		YiJi yiji = ((LehoApplication) context.getApplicationContext()).getYiji(version);

		if (yiji != null) {
			// An empty list makes this modulo throw ArithmeticException.
			int yiStart = Math.abs(date.hashCode()) % yiji.mYiList.size();
			int jiStart = Math.abs(date.hashCode()) % yiji.mJiList.size();

			// Example: with 10 entries and a hash of 27, yiStart is 7, not a multiple of 3, so
			// three entries are taken at 7, 0 and 3.
			int yiCount = yiStart % 3 == 0 ? 2 : 3;
			int jiCount = jiStart % 2 == 0 ? 2 : 3;

			Set<String> yiSet = new HashSet<String>(yiCount);
			int yiIndex = yiStart;
			while (yiSet.size() != yiCount) {
				yiSet.add(yiji.mYiList.get(yiIndex));
				yiIndex = (yiIndex + 3) % yiji.mYiList.size();
			}

			Set<String> jiSet = new HashSet<String>(yiCount);
			int jiIndex = jiStart;
			while (jiSet.size() != jiCount) {
				jiSet.add(yiji.mJiList.get(jiIndex));
				jiIndex = (jiIndex + 3) % yiji.mJiList.size();
			}

			String[] yi = new String[yiSet.size()];
			String[] ji = new String[jiSet.size()];

			return new String[][] { yiSet.toArray(yi), jiSet.toArray(ji) };
		}

		return null;
	}

}
