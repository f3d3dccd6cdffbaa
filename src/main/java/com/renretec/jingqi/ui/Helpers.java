/*
 * Static helpers shared by screens. Symptom ids are mapped to display text and help-page links,
 * and love levels and symptom lists are turned into readable strings. Other helpers open a web
 * page, pick a temp folder, give midnight today, build a daily horoscope snippet and show an exit
 * dialog. Symptom text comes from a map filled once in the static block, and getRecordSymptomText
 * builds on it. The horoscope snippet reads parsed horoscope data and picks entries by the current
 * day number from CalendarManager.
 */
package com.renretec.jingqi.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;

import com.renretec.jingqi.Constants;
import com.renretec.jingqi.achartengine.CalendarManager;
import com.renretec.jingqi.api.HoroscopeParser;
import com.renretec.jingqi.model.Horoscope;
import com.renretec.jingqi.model.Record;
import com.renretec.jingqi.model.Xingzuo;
import com.renretec.jingqi.util.GlobalUtil;
import com.garderel.guanjia.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Activity之间交互的助手
 */
public final class Helpers {
	/**
	 * Filled once in the static initializer and only read after that. Keys are Record symptom
	 * types and values are string resource ids; a type missing here has no text.
	 */
	private static ConcurrentHashMap<Integer, Integer> mSymptomMap;
	static {
		mSymptomMap = new ConcurrentHashMap<Integer, Integer>();
		mSymptomMap.put(Record.TYPE_SYMPTOM_LIANG, R.string.record_symptom_liang);
		mSymptomMap.put(Record.TYPE_SYMPTOM_RUFANGZHANGTONG, R.string.record_symptom_rufangzhangtong);
		mSymptomMap.put(Record.TYPE_SYMPTOM_BIANMI, R.string.record_symptom_bianmi);
		mSymptomMap.put(Record.TYPE_SYMPTOM_FENCI, R.string.record_symptom_fenci);
		mSymptomMap.put(Record.TYPE_SYMPTOM_EXIN, R.string.record_symptom_exin);
		mSymptomMap.put(Record.TYPE_SYMPTOM_SHENTISUANTONG, R.string.record_symptom_shentisuantong);
		mSymptomMap.put(Record.TYPE_SYMPTOM_TOUTONG, R.string.record_symptom_toutong);
		mSymptomMap.put(Record.TYPE_SYMPTOM_FUZHANG, R.string.record_symptom_fuzhang);
		mSymptomMap.put(Record.TYPE_SYMPTOM_BAIDAIYICHANG, R.string.record_symptom_baidaiyichang);
		mSymptomMap.put(Record.TYPE_SYMPTOM_FUZHONG, R.string.record_symptom_fuzhong);
	}

	/**
	 * Private so the class is used only through its static methods.
	 */
	private Helpers() {
	}
	
	/**
	 * An id that is not in the map gives null rather than throwing.
	 */
	public static String getSymptomText(Resources res, int symptomId) {
		String value = null;

		if (mSymptomMap.containsKey(symptomId)) {
			int id = mSymptomMap.get(symptomId);
			value = res.getString(id);
		}

		return value;
	}
	
	/**
	 * Covers the same symptom types as mSymptomMap. Any other id falls to the default case and
	 * returns null, so callers must check before opening a page.
	 */
	public static String getSymptomUrl(int symptomId) {
        String url = null;
        switch (symptomId) {
            case Record.TYPE_SYMPTOM_LIANG:
                url  = "http://z.vendor.example/wiki/wap/2b331373d2df3107d823421f?st=1&hmsr=经期助手安卓&hmmd=&hmpl=&hmkw=&hmci=";
                break;
                
            case Record.TYPE_SYMPTOM_RUFANGZHANGTONG:
                url  = "http://z.vendor.example/wiki/wap/d917d793a00210d86f0af618?st=1&hmsr=经期助手安卓&hmmd=&hmpl=&hmkw=&hmci=";
                break;
                
            case Record.TYPE_SYMPTOM_BIANMI:
                url  = "http://z.vendor.example/wiki/wap/cde3eceb84e593099acbfd18?st=1&hmsr=经期助手安卓&hmmd=&hmpl=&hmkw=&hmci=";
                break;
                
            case Record.TYPE_SYMPTOM_FENCI:
                url  = "http://z.vendor.example/wiki/wap/6410de3958f3d79323e1f41f?st=1&hmsr=经期助手安卓&hmmd=&hmpl=&hmkw=&hmci=";
                break;
                
            case Record.TYPE_SYMPTOM_EXIN:
                url  = "http://z.vendor.example/wiki/wap/74ec9a298be8f90e4a2abe1f?st=1&hmsr=经期助手安卓&hmmd=&hmpl=&hmkw=&hmci=";
                break;
                
            case Record.TYPE_SYMPTOM_SHENTISUANTONG:
                url  = "http://z.vendor.example/wiki/wap/82496232a0375e40303d5a1d?st=1&hmsr=经期助手安卓&hmmd=&hmpl=&hmkw=&hmci=";
                break;
                
            case Record.TYPE_SYMPTOM_TOUTONG:
                url  = "http://z.vendor.example/wiki/wap/6e0ce22cf11bd9278df64a18?st=1&hmsr=经期助手安卓&hmmd=&hmpl=&hmkw=&hmci=";
                break;
                
            case Record.TYPE_SYMPTOM_FUZHANG:
                url  = "http://z.vendor.example/wiki/wap/2dcf3758073077bc1412dc1f?st=1&hmsr=经期助手安卓&hmmd=&hmpl=&hmkw=&hmci=";
                break;
                
            case Record.TYPE_SYMPTOM_BAIDAIYICHANG:
                url  = "http://z.vendor.example/wiki/wap/92ff22b1bcdd011974ecb21f?st=1&hmsr=经期助手安卓&hmmd=&hmpl=&hmkw=&hmci=";
                break;
                
            case Record.TYPE_SYMPTOM_FUZHONG:
                url  = "http://z.vendor.example/wiki/wap/a808f4ea3c1e9c3ffc29cc1f?st=1&hmsr=经期助手安卓&hmmd=&hmpl=&hmkw=&hmci=";
                break;

            default:
                break;
        }
        return url;
	}
	
	/**
	 * Only the three Record love constants map to text; any other value gives null.
	 */
	public static String getRecordLoveText(Context context, int loveNum) {
		String loveText = null;
		
		if (loveNum == Record.TYPE_LOVE_NO) {
			loveText = context.getString(R.string.record_love_no);
		} else if (loveNum == Record.TYPE_LOVE_TAO) {
			loveText = context.getString(R.string.record_love_tao);
		} else if (loveNum == Record.TYPE_LOVE_YAO) {
			loveText = context.getString(R.string.record_love_yao);
		}
		
		return loveText;
	}
	
	/**
	 * Joins the names of symptoms whose level is above zero, each followed by the Chinese
	 * enumeration comma, then drops the last comma. Example: types A, B, C with levels 2, 0, 1
	 * give "A、C". A null list, an empty list or all levels at zero gives null.
	 */
	public static String getRecordSymptomText(Context context, List<Record.Symptom> symptomList) {
		String symptomText = null;
		
		if (symptomList != null) {
			StringBuffer buf = new StringBuffer();
			
			for (Record.Symptom sp: symptomList) {
				if (sp.mLevel > 0) {
					buf.append(Helpers.getSymptomText(context.getResources(), sp.mType)).append("、");
				}
			}
			
			if (buf.length() > 0) {
				// The separator is one char, so cutting the final char removes only the trailing
				// comma.
				symptomText = buf.substring(0, buf.length() - 1);
			}
		}
		
		return symptomText;
	}
	
	/**
	 * The address is carried as the intent's data URI and the title as the "title" extra.
	 */
	public static void startWebActivity(Context context, String url, String title) {
		Intent intent = new Intent(context, WebActivity.class);
		intent.putExtra("title", title);
		intent.setData(Uri.parse(url));
		context.startActivity(intent);
	}
	
	/**
	 * Uses the fixed external temp path when external media is mounted, otherwise the app's
	 * private cache dir. The directory is only chosen here, not created.
	 */
	public static File getTempPath(Context context) {
		File target;
		
		if (GlobalUtil.isExternalMediaMounted()) {
			target = new File(Constants.PATH_TEMP);
		} else {
			target = context.getCacheDir();
		}

		return target;
	}
	
	/**
	 * Today's local date with every time field zeroed, so 15:42:07.123 becomes 00:00:00.000 on the
	 * same day and compares equal to other midnight calendars for today.
	 */
	public static Calendar getTodayCalendar() {
		Calendar todayCal = Calendar.getInstance();
		todayCal.set(Calendar.HOUR_OF_DAY, 0);
		todayCal.set(Calendar.MINUTE, 0);
		todayCal.set(Calendar.SECOND, 0);
		todayCal.set(Calendar.MILLISECOND, 0);
		return todayCal;
	}
	
	/**
	 * Maps the constellation id to a 1-based list position and returns null when no sign is set.
	 * Otherwise it picks one of six texts for that sign, using CalendarManager's day number for
	 * both the child entry (day mod 4) and the text field (day mod 6).
	 */
	public static String getTodayXingzhuoYunshi(Context context, int index) {
		//index: 星座编号  0:未设置  1～12为有效值，16、17、18分别映射到10、11、12
		if (index == Xingzuo.ID_MOJIE) {
			index = 10;
		}
		
		if (index == Xingzuo.ID_SHUIPING) {
			index = 11;
		}
		
		if (index == Xingzuo.ID_SHUANGYU) {
			index = 12;
		}
		
		String yunShi = null;
		if (index == 0) {
			return yunShi; //未设置星座时返回空
		}
		ArrayList<Horoscope> horoscopeList = HoroscopeParser.parserList(context);
		ArrayList<String> yunShiStr = new ArrayList<String>();
		if (horoscopeList!=null && horoscopeList.size()>0) {
			// The index is 1-based at this point, so list position 0 holds constellation 1.
			Horoscope horoscope = horoscopeList.get(index-1);
			int day = CalendarManager.getInstance(context).getDay();
			//每天显示其中一条
			int num = day % 4;
			yunShiStr.add(horoscope.horosopeChilds.get(num).mAllHoroscope);
			yunShiStr.add(horoscope.horosopeChilds.get(num).mLoveHoroscope);
			yunShiStr.add(horoscope.horosopeChilds.get(num).mHealthyHoroscope);
			yunShiStr.add(horoscope.horosopeChilds.get(num).mCuaseHoroscope);
			yunShiStr.add(horoscope.horosopeChilds.get(num).mPropertyHoroscope);
			yunShiStr.add(horoscope.horosopeChilds.get(num).mJobWanted);					
		}
		// Starts empty, so a missing or empty horoscope list gives "" instead of null; null is
		// returned only in the unset case above.
		yunShi = "";
		if (yunShiStr.size()>0) {
			int num = CalendarManager.getInstance(context).getDay() % 6 ;
			yunShi = yunShiStr.get(num);
		}
		// Keeps the first 40 chars and adds an ellipsis, so a 45-char text becomes 40 chars plus
		// "...".
		if(yunShi.length()>40) {
			yunShi = yunShi.substring(0, 40)+"...";
		}
		return yunShi;
	}
	
	/**
	 * A null listener is replaced by one that finishes the activity, so passing null gives a plain
	 * exit on OK. The cancel button has no listener and only dismisses the dialog.
	 */
	public static void showDialogExit(final Activity context, DialogInterface.OnClickListener listener) {
		if (listener == null) {
			listener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					context.finish();
				}
			};
		}
		
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(R.string.dialog_title_alert)
			.setMessage(R.string.dialog_exit_message)
			.setPositiveButton(R.string.btn_ok, listener)
			.setNegativeButton(R.string.btn_cancel, null)
			.show();
	}
}
