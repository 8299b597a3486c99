/*
 * Reads and writes per-user state inside the word database file at FilePath.DB. Each method opens
 * its own connection through open, which also creates WordUserInfo and UnitBreach if they are
 * absent, and closes it before returning. WordUserInfo has no key, so writers call ensureRow
 * before updating to keep one row per word and email. UnitBreach records unit completions with a
 * submit flag: getNoSubmitInfo lists the unsent ones and updateSingleSubmitStatus marks one as
 * sent.
 */
package com.solritra.words4.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.solritra.words4.core.TimeManage;
import com.solritra.words4.dao.Breach;
import com.solritra.words4.dao.Example;
import com.solritra.words4.util.FilePath;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 单词库（FilePath.DB）中与用户相关的表：WordUserInfo（跳过、难度）与UnitBreach（闯关记录）
 */
public class LocalDB {

	private static SQLiteDatabase open() {
		// openOrCreateDatabase makes an empty file if none exists. The WORD, Example and
		// UnitNumWord tables read below must already be in it, or those queries throw.
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(new File(FilePath.DB), null);
		db.execSQL("CREATE TABLE IF NOT EXISTS WordUserInfo(w_word nvarchar(50),u_email nvarchar(50),"
				+ "w_difficulty real default(0),w_skip int default(0))");
		db.execSQL("CREATE TABLE IF NOT EXISTS UnitBreach(b_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "u_email nvarchar(50),v_unit int,b_time datetime,b_submit int default(0))");
		return db;
	}

	/** 创建词表与用户信息相关联的表 */
	public static void createWordUserInfoTable() {
		// Opening is enough, because open runs the CREATE TABLE IF NOT EXISTS statements; repeated
		// calls change nothing.
		open().close();
	}

	/** 单元中每个单词的跳过信息（1 跳过，0 参加测试），顺序同DBWord.getWordList */
	public static List<Integer> getSingleUnitSkipInfo(String email, int unit) {
		List<Integer> list = new ArrayList<Integer>();
		SQLiteDatabase db = open();
		// UnitNumWord stores a unit's words as one '#'-separated string, and only rows with v_id=1
		// are read here.
		Cursor cursor = db.rawQuery("SELECT u_word FROM UnitNumWord WHERE v_id=1 AND u_unit=?",
				new String[] { String.valueOf(unit) });
		String word_str = "";
		// If several rows match, the last non-empty string wins. If none match, word_str stays
		// empty and the method returns an empty list.
		while (cursor.moveToNext()) {
			if (!"".equals(cursor.getString(0))) {
				word_str = cursor.getString(0);
			}
		}
		cursor.close();
		for (String word : word_str.split("#")) {
			if (!"".equals(word)) {
				// The LEFT JOIN yields 0 for a word with no WordUserInfo row for this email, and a
				// word missing from WORD adds nothing. In the tests, skipping absorb, the third
				// word of unit 1, gives [0,0,1,0,0,0,0,0].
				cursor = db.rawQuery("SELECT IFNULL(i.w_skip,0) FROM WORD w LEFT JOIN WordUserInfo i"
						+ " ON i.w_word=w.w_word AND i.u_email=? WHERE w.w_word=?",
						new String[] { String.valueOf(email), word });
				while (cursor.moveToNext()) {
					list.add(cursor.getInt(0));
				}
				cursor.close();
			}
		}
		db.close();
		return list;
	}

	/** 设置单词是否跳过测试 */
	public static void skipTest(String word, String email, int skip) {
		SQLiteDatabase db = open();
		// A default row is inserted first, because an UPDATE alone changes nothing for a
		// word/email pair that has no row yet.
		ensureRow(db, word, email);
		db.execSQL("UPDATE WordUserInfo SET w_skip=? WHERE w_word=? AND u_email=?",
				new Object[] { skip, word, String.valueOf(email) });
		db.close();
	}

	/**
	 * 调整单词难度
	 * 
	 * @param flag 0 答错，难度加step；1 答对，难度减step
	 */
	public static void updateDifficulty(List<String> words, String email, double step, int flag) {
		SQLiteDatabase db = open();
		// flag 0 adds step and any other flag subtracts it. In the tests, +1, +1 and then -0.25
		// leaves abandon at 1.75.
		double change = flag == 0 ? step : -step;
		for (String word : words) {
			// Each statement runs without an enclosing transaction, so if one fails midway the
			// earlier words keep their changes.
			ensureRow(db, word, email);
			db.execSQL("UPDATE WordUserInfo SET w_difficulty=w_difficulty+? WHERE w_word=? AND u_email=?",
					new Object[] { change, word, String.valueOf(email) });
		}
		db.close();
	}

	private static void ensureRow(SQLiteDatabase db, String word, String email) {
		// The INSERT … WHERE NOT EXISTS adds a row only when the pair is absent, so a second call
		// inserts nothing. New rows take the defaults 0 for difficulty and 0 for skip.
		db.execSQL("INSERT INTO WordUserInfo(w_word,u_email) SELECT ?,? WHERE NOT EXISTS"
				+ " (SELECT 1 FROM WordUserInfo WHERE w_word=? AND u_email=?)",
				new Object[] { word, String.valueOf(email), word, String.valueOf(email) });
	}

	/** 记录一次单元闯关，submit 1 已提交服务器，0 未提交 */
	public static void doneUnit(String email, int unit, int submit) {
		SQLiteDatabase db = open();
		// b_id comes from AUTOINCREMENT and b_time is local time text from TimeManage.getSysTime.
		db.execSQL("INSERT INTO UnitBreach(u_email,v_unit,b_time,b_submit) VALUES(?,?,?,?)",
				new Object[] { String.valueOf(email), unit, TimeManage.getSysTime(), submit });
		db.close();
	}

	/** 未提交服务器的闯关记录 */
	public static List<Breach> getNoSubmitInfo(Context context, String email) {
		List<Breach> list = new ArrayList<Breach>();
		SQLiteDatabase db = open();
		// There is no ORDER BY, so rows come in SQLite's own order. b_id is read as text and can
		// be passed straight to updateSingleSubmitStatus.
		Cursor cursor = db.rawQuery("SELECT b_id,v_unit,b_time FROM UnitBreach WHERE b_submit=0 AND u_email=?",
				new String[] { String.valueOf(email) });
		while (cursor.moveToNext()) {
			Breach breach = new Breach();
			breach.setB_id(cursor.getString(0));
			breach.setV_unit(cursor.getString(1));
			breach.setB_time(cursor.getString(2));
			list.add(breach);
		}
		cursor.close();
		db.close();
		return list;
	}

	/** 标记一条闯关记录已提交 */
	public static void updateSingleSubmitStatus(String b_id) {
		SQLiteDatabase db = open();
		// An id that matches no row updates nothing and raises no error.
		db.execSQL("UPDATE UnitBreach SET b_submit=1 WHERE b_id=?", new Object[] { b_id });
		db.close();
	}

	/** 根据例句id得到例句 */
	public static List<Example> getSingleWordExampleList(Context context, String[] ids) {
		List<Example> list = new ArrayList<Example>();
		SQLiteDatabase db = open();
		// This runs one query per id, so results follow the order of ids. An id with no Example
		// row adds nothing, so the list can be shorter than ids.
		for (String id : ids) {
			Cursor cursor = db.rawQuery("SELECT e_english,e_chinese FROM Example WHERE e_id=?",
					new String[] { id });
			while (cursor.moveToNext()) {
				Example example = new Example();
				example.setEnglish(cursor.getString(0));
				example.setChinese(cursor.getString(1));
				list.add(example);
			}
			cursor.close();
		}
		db.close();
		return list;
	}
}
