/*
 * Backs up and restores the app's data through zip archives. zipDatabaseFile packs the live
 * jingqi.db into a one-entry archive. recoverData unpacks an archive into the temp path from
 * Helpers and acts on each extracted file by its name. A jingqi.db entry replaces the database
 * file outright; a niceday entry is opened as an SQLite database whose diary_record rows become
 * Record objects; a setting.xml entry is parsed with SAX for two cycle values written into the
 * application's Info. Failures are logged and reported as false, except in upzipFile, which lets
 * exceptions reach recoverData.
 */
package com.renretec.jingqi.util;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.renretec.jingqi.LehoApplication;
import com.renretec.jingqi.db.BaseDatabaseHelper;
import com.renretec.jingqi.db.DatabaseHelper;
import com.renretec.jingqi.model.Info;
import com.renretec.jingqi.model.Record;
import com.renretec.jingqi.ui.Helpers;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public final class BackupHelper {
	/**
	 * Serves both as the copy buffer length and as the buffered stream size, when zipping and when
	 * unzipping.
	 */
	private static final int BUFF_SIZE = 2048;

	/**
	 * SAX handler that keeps the value attribute of int elements named cycle_days and
	 * menstrual_days and ignores every other element; a later matching element overwrites an
	 * earlier one. For example, an int element with name cycle_days and value 28 sets mPeriod from
	 * NumberUtil.toInt("28"). A field with no matching element stays 0, and recoverDataInfo saves
	 * it as is.
	 */
	private static class XMLHandler extends DefaultHandler {
		private int mDay;
		private int mPeriod;

		public void startElement(String uri, String localName, String qName,
				Attributes attributes) throws SAXException {
			if (localName.equals("int")) {
				String name = attributes.getValue("name");

				if (StringUtil.equals(name, "cycle_days")) {
					mPeriod = NumberUtil.toInt(attributes.getValue("value"));
				} else if (StringUtil.equals(name, "menstrual_days")) {
					mDay = NumberUtil.toInt(attributes.getValue("value"));
				}
			}
		}

		int getPeriod() {
			return mPeriod;
		}

		int getDay() {
			return mDay;
		}
	}

	/**
	 * 备份数据库文件到文件
	 * 
	 * 
	 * @return true-复制成功，false-复制失败
	 */
	public static boolean zipDatabaseFile(Context context, File toFile) {
		// Any backup already at toFile is deleted and an empty file is created; if creating it
		// fails, the method logs and returns false before the database is read.
		if (!toFile.getParentFile().exists()) {
			toFile.mkdirs();
		}
		if (toFile.exists()) {
			toFile.delete();
		}

		try {
			toFile.createNewFile();
		} catch (IOException e) {
			GlobalUtil.logE(context, e.toString(), e);
			return false;
		}

		// getDatabasePath only builds the path, so a missing database shows up as an exception
		// from FileInputStream below, which is logged and gives false.
		File dbFile = context
				.getDatabasePath("jingqi.db");

		ZipOutputStream zos = null;
		BufferedInputStream bis = null;
		try {
			zos = new ZipOutputStream(new BufferedOutputStream(
					new FileOutputStream(toFile), BUFF_SIZE));
			byte data[] = new byte[BUFF_SIZE];
			bis = new BufferedInputStream(new FileInputStream(dbFile), BUFF_SIZE);
			// The entry takes the database file's name, jingqi.db, which is the name recoverData
			// looks for when restoring.
			ZipEntry entry = new ZipEntry(dbFile.getName());
			zos.putNextEntry(entry);
			int count;
			while ((count = bis.read(data)) != -1) {
				zos.write(data, 0, count);
			}
			// The archive is finished and written out before true is returned, so a failure there
			// (a full card, say) fails the backup. The finally block then closes the stream.
			zos.finish();
			zos.flush();
			return true;
		} catch (Exception e) {
			GlobalUtil.logE(context, e.toString(), e);
		} finally {
			if (zos != null) {
				try {
					zos.flush();
					zos.closeEntry();
					zos.close();
				} catch (Exception e) {
				}
			}
			if (bis != null)
				try {
					bis.close();
				} catch (Exception e) {
				}

		}

		return false;
	}

	/**
	 * 解压相应的文件
	 */
	public static ArrayList<File> upzipFile(Context context, File zipFile,
			File folderPath) throws Exception {
		// Only entries copied in full are added to the returned list, so an empty list means
		// nothing was extracted. A read or write error closes that entry's streams and propagates
		// to the caller.
		ArrayList<File> fileList = new ArrayList<File>();
		if (!folderPath.exists()) {
			folderPath.mkdirs();
		}

		ZipFile zfile = new ZipFile(zipFile);
		Enumeration<?> zList = zfile.entries();
		ZipEntry ze = null;
		byte[] buf = new byte[BUFF_SIZE];
		while (zList.hasMoreElements()) {
			ze = (ZipEntry) zList.nextElement();
			// Entry names may contain path separators; the File is resolved against folderPath
			// before the check below.
			File desFile = new File(folderPath, ze.getName());
			// Skip entries that would be written outside the target folder
			if (!desFile.getCanonicalPath().startsWith(
					folderPath.getCanonicalPath() + File.separator)) {
				continue;
			}
			if (!desFile.exists()) {
				desFile.createNewFile();
			}

			OutputStream os = null;
			InputStream is = null;
			try {
				is = zfile.getInputStream(ze);
				os = new FileOutputStream(desFile);

				int readLen = 0;
				while ((readLen = is.read(buf)) > 0) {
					os.write(buf, 0, readLen);
				}

				fileList.add(desFile);
			} finally {
				if (os != null) {
					try {
						os.flush();
						os.close();
					} catch (Exception e) {
					}
				}
				if (is != null) {
					try {
						is.close();
					} catch (Exception e) {
					}
				}
			}
		}
		zfile.close();
		return fileList;
	}

	/**
	 * 恢复数据
	 * 
	 * @param zipSrc
	 *            zip源文件
	 */
	public static boolean recoverData(Context context, File zipSrc) {
		// ret starts true, so an archive with no recognised file name returns true. Example: an
		// archive holding only setting.xml returns what recoverDataInfo returns; one holding
		// niceday and setting.xml stops at the first of them that fails, in entry order.
		boolean ret = true;
		ArrayList<File> fileList = null;

		try {
			File path = Helpers.getTempPath(context);
			fileList = upzipFile(context, zipSrc, path);
			if (fileList.isEmpty()) {
				return false;
			}

			for (File file : fileList) {
				String fileName = file.getName();

				// Restoring the whole database ends the loop, so any files after it in the archive
				// are not applied.
				if (fileName.equals("jingqi.db")) {
					FileUtil.copyFile(file, context
							.getDatabasePath("jingqi.db"));
					// The kept Info belongs to the replaced database.
					((LehoApplication) context.getApplicationContext()).removeInfo();
					break;
				} else if (fileName.equals("niceday")) {
					ret = recoverDataRecord(context, file);
				} else if (fileName.equals("setting.xml")) {
					ret = recoverDataInfo(context, file);
				}

				if (!ret) {
					break;
				}
			}

			return ret;
		} catch (Exception e) {
			GlobalUtil.logE(context, e.toString(), e);
			return false;
		} finally {
			// Extracted files are only marked for deletion at process exit, so they stay in the
			// temp folder until then.
			if (fileList != null) {
				for (File file : fileList) {
					file.deleteOnExit();
				}
			}
		}
	}

	/**
	 * Reads every diary_record row from a separate database file, maps its columns onto a Record,
	 * drops empty Records and saves the rest in one call. Returns false when no Record is left
	 * after filtering, even though nothing failed.
	 */
	public static boolean recoverDataRecord(Context context, File file) {
		BaseDatabaseHelper dbHelper = null;
		Cursor cursor = null;
		try {
			dbHelper = new BaseDatabaseHelper(file.getAbsolutePath());
			SQLiteDatabase db = dbHelper.openReadonlyDataBase();
			cursor = db.query("diary_record", new String[] { "menstrual",
					"fang", "yao", "tao", "more", "less", "patch", "weight",
					"temperature", "content", "d_date" }, null, null, null,
					null, null);

			ArrayList<Record> items = new ArrayList<Record>();
			while (cursor.moveToNext()) {
				Record item = new Record();

				int menstrual = cursor
						.getInt(cursor.getColumnIndexOrThrow("menstrual"));
				// menstrual codes: 2 sets the start flag, 3 the end flag, 4 both; any other value
				// leaves both unset.
				if (menstrual == 2) {
					item.mIsBegin = true;
				} else if (menstrual == 3) {
					item.mIsEnd = true;
				} else if (menstrual == 4) {
					item.mIsBegin = true;
					item.mIsEnd = true;
				}

				int fang = cursor
						.getInt(cursor.getColumnIndexOrThrow("fang"));
				// mLove is set only when fang is 1, and yao is checked before tao. Example: fang
				// 1, yao 0, tao 1 gives mLove 3; fang 1 with both 0 gives 1. For any other fang,
				// mLove keeps the value Record gives it.
				if (fang == 1) {
					int yao = cursor.getInt(cursor.getColumnIndexOrThrow("yao"));
					int tao = cursor.getInt(cursor.getColumnIndexOrThrow("tao"));
					if (yao == 1) {
						item.mLove = 2;
					} else if (tao == 1) {
						item.mLove = 3;
					} else {
						item.mLove = 1;
					}
				}

				int more = cursor.getInt(cursor.getColumnIndexOrThrow("more"));
				int less = cursor.getInt(cursor.getColumnIndexOrThrow("less"));
				// more is checked before less, so a row with both set gets only Symptom(1, 3).
				if (more == 1) {
					item.mSymptomList = new ArrayList<Record.Symptom>();
					item.mSymptomList.add(new Record.Symptom(1, 3));
				} else if (less == 1) {
					item.mSymptomList = new ArrayList<Record.Symptom>();
					item.mSymptomList.add(new Record.Symptom(1, 1));
				}

				item.mWeight = cursor.getFloat(cursor
						.getColumnIndexOrThrow("weight"));
				item.mTemperature = cursor.getFloat(cursor
						.getColumnIndexOrThrow("temperature"));
				item.mComment = cursor.getString(cursor
						.getColumnIndexOrThrow("content"));
				// d_date is read as milliseconds since the epoch, which is what Date(long)
				// expects.
				item.mDate = new Date(cursor.getLong(cursor
						.getColumnIndexOrThrow("d_date")));

				items.add(item);
			}

			// Filtering runs after conversion, so isEmpty judges the Record's fields rather than
			// the raw row.
			Iterator<Record> iter = items.iterator();
			while (iter.hasNext()) {
				Record next = iter.next();
				if (next.isEmpty()) {
					iter.remove();
				}
			}

			if (items.size() > 0) {
				DatabaseHelper helper = new DatabaseHelper(context);
				return helper.saveToRecord(items, true);
			}

			return false;
		} catch (Exception e) {
			GlobalUtil.logE(context, e.toString(), e);
			return false;
		} finally {
			if (cursor != null) {
				try {
					cursor.close();
				} catch (Exception e) {
				}
			}
			// The cursor is closed before the helper that owns its database.
			if (dbHelper != null) {
				dbHelper.close();
			}
		}
	}

	/**
	 * Takes the Info held by the application, overwrites its mDay and mPeriod with the parsed
	 * values and saves it. The Info in memory is changed even when saveToInfo fails, and values
	 * missing from the XML become 0.
	 */
	public static boolean recoverDataInfo(Context context, File file) {
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(file);
			InputSource is = new InputSource(fis);
			SAXParserFactory factory = SAXParserFactory.newInstance();
			// The handler matches elements by localName, which only a namespace-aware parser fills.
			factory.setNamespaceAware(true);
			SAXParser parser = factory.newSAXParser();
			XMLReader reader = parser.getXMLReader();
			// Do not resolve external entities where the parser allows it
			try {
				reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
				reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (SAXException e) {
			}
			XMLHandler xmlHandler = new XMLHandler();
			reader.setContentHandler(xmlHandler);
			reader.parse(is);

			LehoApplication application = (LehoApplication) context
					.getApplicationContext();
			Info info = application.getInfo();

			info.mDay = xmlHandler.getDay();
			info.mPeriod = xmlHandler.getPeriod();

			DatabaseHelper helper = new DatabaseHelper(context);
			return helper.saveToInfo(info);
		} catch (Exception e) {
			GlobalUtil.logE(context, e.toString(), e);
			return false;
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (Exception e) {
				}
			}
		}
	}
}
