/*
 * Reads words, units and meanings from the word database at FilePath.DB, and reads or writes
 * per-user progress and daily counts in the DBUserHelper database. UnitNumWord maps each unit
 * (rows with v_id=1) to a word count in u_num and a '#'-separated word string in u_word; the
 * word-level methods split that string and look up each word in the word table by its text. Each
 * method opens its own connection, and no field but the log tag is shared. Where the key is an
 * email it goes through String.valueOf, so a null email is matched and stored as the text "null".
 */
package com.solritra.words4.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.solritra.words4.activity.data.UnitTestData;
import com.solritra.words4.core.Judge;
import com.solritra.words4.core.TimeManage;
import com.solritra.words4.dao.Unit;
import com.solritra.words4.dao.Word;
import com.solritra.words4.util.FilePath;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class DBWord {
	private static final String tag = "DBWord-->";

	/**
	 * 获取unitList
	 */
	public static List<Unit> getUnitList(Context context, String email) {
		// list stays null when the word database file is missing, so callers get null rather than
		// an empty list.
		List<Unit> list = null;
		int unit_int = 1;
		File dbFile = new File(FilePath.DB);
		if (dbFile.exists()) {
			// Without an email only the first unit is open. For a new email, getUnit also inserts
			// a unit-1 progress row, so this read has a side effect.
			if (email != null && !"".equals(email)) {
				unit_int = getUnit(context, email);

			}
			list = new ArrayList<Unit>();

			SQLiteDatabase sqLiteDatabase = SQLiteDatabase.openOrCreateDatabase(
					dbFile, null);
			String sql = "SELECT u_unit,u_num FROM UnitNumWord where v_id=1";

			Cursor cursor = sqLiteDatabase.rawQuery(sql, null);

			// row counts units in the order the query returns them, and the first unit_int rows
			// are open. With unit_int 3, rows 1 to 3 are open and row 4 onward is closed.
			int row = 1;
			while (cursor.moveToNext()) {
				Unit unit = new Unit();

				unit.setUnit(cursor.getString(0));
				unit.setUnitNum(cursor.getString(1));
				if (row <= unit_int) {
					unit.setOpen(true);
				} else {
					unit.setOpen(false);
				}
				row++;
				list.add(unit);
			}
			cursor.close();
			sqLiteDatabase.close();
		}

		return list;

	}

	/**
	 * 单词获取，单元号取自UnitTestData.unit
	 */
	public static List<Word> getWordList(String unit) {
		unit = UnitTestData.unit+"";
		List<Word> wordList = null;
		if (Judge.sdcard()) {
			File dbFile = new File(FilePath.DB);
			if (dbFile.exists()) {
				SQLiteDatabase sqLiteDatabase = SQLiteDatabase
						.openOrCreateDatabase(dbFile, null);
				String sql = "SELECT u_word from UnitNumWord where v_id=1 and u_unit="+unit;
				
				String word_str = null;
				Cursor cursor = sqLiteDatabase.rawQuery(sql, null);
				while (cursor.moveToNext()) {
					if(!"".equals(cursor.getString(0))){
						word_str = cursor.getString(0);
					}
					
				}
				cursor.close();
				if (word_str != null && !"".equals(word_str)) {
					// Empty parts from leading, trailing or doubled '#' are skipped:
					// "#apple##pear" yields apple and pear.
					String[] array = word_str.split("#");
					wordList = new ArrayList<Word>();
					for (int i = 0; i < array.length; i++) {
						if(!"".equals(array[i])){
							// Single quotes are doubled so that a word such as o'clock stays one
							// SQL string literal.
							sql = "SELECT w_id,w_word,w_soundmark,w_mean,w_pronounce,w_example,"
								+ "w_phrase,w_homoionym,w_vocabulary,w_difficulty from word where w_word='"
								+ array[i].replace("'", "''") + "'";
						cursor = sqLiteDatabase.rawQuery(sql, null);

					while (cursor.moveToNext()) {
						Word word = new Word();
						word.setW_id(cursor.getString(0));
						word.setW_word(cursor.getString(1));
						word.setW_soundmark(cursor.getString(2));
						word.setW_pronounce(cursor.getString(4));
						word.setW_example(cursor.getString(5));
						word.setW_phrase(cursor.getString(6));
						word.setW_homoionym(cursor.getString(7));
						word.setW_vocabulary(cursor.getString(8));
						word.setW_difficulty(cursor.getString(9));

						// A '#'-separated meaning is cut to its first non-empty part. "#fruit#red"
						// splits to ["", "fruit", "red"]; arr[0] is empty, so "fruit" is kept.
						// "fruit#red" also keeps "fruit".
						String mean_str = cursor.getString(3);
						if (mean_str.indexOf("#") >= 0) {
							if (!"".equals(mean_str)){
								String[] arr = mean_str.split("#");
								if(!"".equals(arr[0])){
									mean_str = arr[0];
								}else{
									mean_str = arr[1];
								}
							}
							
						}
						word.setW_mean(mean_str);
						wordList.add(word);
					}
					cursor.close();
						}
						
					}
				}
				sqLiteDatabase.close();
			
			}
		} else {
			Log.e("tag", tag + "SD卡不可用");

		}
		// wordList is null when the SD card or the database file is unavailable, or when the unit
		// has no word string. It is empty when none of the listed words is found in the word
		// table.
		return wordList;

	}

	/**
	 * 获取所选各单元的单词总数
	 * 
	 * List<Integer> unitList 所选的单元号
	 * 
	 * @return int
	 * */
	public static int getMoreUnitNumber(List<Integer> unitList) {
		int sum = 0;
		if (Judge.sdcard()) {
			File dbFile = new File(FilePath.DB);
			if (dbFile.exists()) {

				SQLiteDatabase sqLiteDatabase = SQLiteDatabase
						.openOrCreateDatabase(dbFile, null);
				String sql = null;
				// The u_num values of each unit are added. A unit with no row adds 0, a unit
				// listed twice is counted twice, and an empty list gives 0.
				for (int i = 0; i < unitList.size(); i++) {
					sql = "SELECT u_num FROM UnitNumWord WHERE v_id = 1 AND u_unit="
							+ String.valueOf(unitList.get(i));
					Cursor cursor = sqLiteDatabase.rawQuery(sql, null);
					while (cursor.moveToNext()) {
						sum += cursor.getInt(0);
					}
					cursor.close();
				}
				sqLiteDatabase.close();
			}
		} else {
			Log.e("tag", tag + "SD卡不可用");

		}
		return sum;
	}

	/**
	 * 从所选单元的单词中随机获取count个单词（可能重复）
	 * 
	 * @return ArrayList<String> wordListResult
	 * @param List
	 *            <Integer> unitList 所选的单元号
	 * 
	 * int count 要获取的单词个数
	 * */
	public static ArrayList<String> getRandomCount(List<Integer> unitList,
			int count) {
		ArrayList<String> wordListResult = new ArrayList<String>();
		File dbFile = new File(FilePath.DB);
		if (dbFile.exists()) {

			List<String> wordList = new ArrayList<String>();
			SQLiteDatabase sqLiteDatabase = SQLiteDatabase
					.openOrCreateDatabase(dbFile, null);

			String sql = null;
			// word_str is reset for each unit, so a unit with no row adds no words.
			String word_str = null;
			Cursor cursor = null;
			// 根据单元号获取每个单元的word列表
			for (int i = 0; i < unitList.size(); i++) {
				word_str = null;
				sql = "SELECT u_word FROM UnitNumword WHERE v_id=1 AND u_unit="
						+ String.valueOf(unitList.get(i));
				cursor = sqLiteDatabase.rawQuery(sql, null);
				while (cursor.moveToNext()) {
					word_str = cursor.getString(0);
				}
				cursor.close();
				if (word_str != null) {
					String[] array = word_str.split("#");
					for (int j = 0; j < array.length; j++) {
						if(!"".equals(array[j])){
							wordList.add(array[j]);
						}
						
					}
				}
			}
			// Draws are made with replacement from the pooled words, so a word listed in two units
			// is twice as likely to be drawn. With count 0 or below, or an empty pool, the result
			// is empty.
			if (wordList != null && wordList.size() > 0) {

				Random random = new Random();
				for (int i = 0; i < count; i++) {
					int loc_int = random.nextInt(wordList.size());
					wordListResult.add(wordList.get(loc_int));
				}
			}
			sqLiteDatabase.close();
		}
		return wordListResult;
	}

	/**
	 * 根据单词列表得到对应的中文解释
	 * */
	public static ArrayList<String> getMeanList(List<String> wordList) {
		ArrayList<String> meanList = new ArrayList<String>();
		File dbFile = new File(FilePath.DB);
		if (dbFile.exists()) {

			SQLiteDatabase sqLiteDatabase = SQLiteDatabase
					.openOrCreateDatabase(dbFile, null);
			for (int i = 0; i < wordList.size(); i++) {
				// Quotes are doubled as in getWordList. Rows with an empty or null meaning are
				// logged and passed over until a non-empty one is found.
				String sql = "SELECT w_mean FROM Word where w_word='"
						+ wordList.get(i).replace("'", "''") + "'";
				Cursor cursor = sqLiteDatabase.rawQuery(sql, null);
				// Only the first meaning found is taken, so each word adds exactly one entry.
				while (meanList.size() == i && cursor.moveToNext()) {

					if (cursor.getString(0) != null
							&& !"".equals(cursor.getString(0))) {

						// Every '#' is removed and the parts are joined rather than split. A word
						// with no meaning adds "" below, so this list lines up with wordList by index.
						String mean_str = cursor.getString(0).replace("#", "");

						meanList.add(mean_str);
					} else {
						Log.e("tag", tag + "单词" + wordList.get(i) + "没有 找到中文解释");
					}
				}
				cursor.close();
				if (meanList.size() == i) {
					meanList.add("");
				}
			}
			sqLiteDatabase.close();
		}
		// With no database file the list is empty rather than padded, so it then no longer matches
		// wordList by index.
		return meanList;

	}

	/**
	 * 
	 * 完成章节时写入登录用户进度表
	 * 
	 * @param email
	 *            用户邮箱
	 * @param unit
	 *            完成的单元
	 */

	public static void updateLearnProgress(Context context, String email,
			int unit) {

		DBUserHelper dbUserHelper = new DBUserHelper(context);
		SQLiteDatabase sqLiteDatabase = dbUserHelper.getReadableDatabase();
		boolean exist = false;
		// If the email has several rows, oldUnit_int ends as the l_unit of the last row read.
		String sql = "SELECT l_unit FROM LearnProgress WHERE u_email=?";
		Cursor cursor = sqLiteDatabase.rawQuery(sql,
				new String[] { String.valueOf(email) });
		int oldUnit_int = 0;
		while (cursor.moveToNext()) {
			exist = true;
			oldUnit_int = cursor.getInt(0);
		}
		cursor.close();

		sqLiteDatabase = dbUserHelper.getWritableDatabase();
		// An existing row is only raised, so progress never goes down; a new row is inserted only
		// when the email has none.
		if (exist && unit > oldUnit_int) {
			sql = "UPDATE LearnProgress SET l_unit=" + unit
					+ " WHERE u_email=?";
		} else if (exist) {
			sqLiteDatabase.close();
			return;
		} else {
			sql = "INSERT INTO LearnProgress(u_email,l_unit,l_time) "
					+ "VALUES(?," + unit + ",DATE())";
		}
		sqLiteDatabase.execSQL(sql, new Object[] { String.valueOf(email) });
		sqLiteDatabase.close();
	}

	/**
	 * 获得当前学习到的unit
	 * 
	 * @param context
	 * @param email
	 *            用户邮箱
	 * @return 学习到的unit，无记录时为1
	 */

	public static int getLearnProgress(Context context, String email) {
		DBUserHelper dbUserHelper = new DBUserHelper(context);
		SQLiteDatabase sqLiteDatabase = dbUserHelper.getReadableDatabase();
		String sql = "SELECT l_unit FROM LearnProgress WHERE u_email =?";
		Cursor cursor = sqLiteDatabase.rawQuery(sql,
				new String[] { String.valueOf(email) });
		// With several rows for the email, the last one read decides the result.
		int result_unit = 1;
		while (cursor.moveToNext()) {
			result_unit = cursor.getInt(0);
		}
		cursor.close();
		sqLiteDatabase.close();
		return result_unit;

	}

	/**
	 * 获取UNIT，无记录时写入第1单元
	 */
	public static int getUnit(Context context, String email) {
		String sql = "SELECT l_unit FROM LearnProgress WHERE u_email=?";
		int unit_int = 0;

		DBUserHelper dbUserHelper = new DBUserHelper(context);
		SQLiteDatabase sqLiteDatabase = dbUserHelper.getReadableDatabase();
		Cursor cursor = sqLiteDatabase.rawQuery(sql,
				new String[] { String.valueOf(email) });

		while (cursor.moveToNext()) {
			unit_int = cursor.getInt(0);
		}
		cursor.close();
		// A stored l_unit of 0 is treated the same as no row, so it also leads to an insert of
		// unit 1.
		if (unit_int == 0) {
			sqLiteDatabase = dbUserHelper.getWritableDatabase();
			sql = "INSERT INTO LearnProgress(u_email,l_unit,l_time) "
					+ "VALUES(?,1,DATE())";
			sqLiteDatabase.execSQL(sql, new Object[] { String.valueOf(email) });
			unit_int = 1;
		}
		sqLiteDatabase.close();

		return unit_int;
	}

	/**
	 * 获取TimeManage.dateList()中每天的学习统计数，无记录时为0
	 */
	public static List<Integer> getStisticsNumList(Context context,
			String email) {
		// One entry is added per matching row, so a date with two rows adds two values and the
		// list can be longer than dateList; a date with no row adds a single 0. For dates d1 and
		// d2 where only d1 has t_num 5, the result is [5, 0].
		List<Integer> list = new ArrayList<Integer>();
		List<String> dateList = TimeManage.dateList();
		DBUserHelper dbUserHelper = new DBUserHelper(context);
		SQLiteDatabase sqLiteDatabase = dbUserHelper.getReadableDatabase();

		// getReadableDatabase above has already run onCreate on a new file, so this branch matters
		// only when an existing file lacks the table or the check fails.
		if (!isTableExistes(context, "LearnStatistics")) {
			String sql = "create table LearnStatistics(t_id\tINTEGER PRIMARY KEY  AUTOINCREMENT,l_date\tdate,t_num\tint,email nvarchar(50),"
					+ "is_submit\tint default(0))";
			sqLiteDatabase.execSQL(sql);
		}
		boolean b_isValue = false;

		for (int i = 0; i < dateList.size(); i++) {
			String sql = "SELECT t_num FROM LearnStatistics WHERE l_date=? AND email=?";
			Cursor cursor = sqLiteDatabase.rawQuery(sql,
					new String[] { dateList.get(i), String.valueOf(email) });
			while (cursor.moveToNext()) {
				list.add(cursor.getInt(0));
				b_isValue = true;
			}
			cursor.close();
			if (!b_isValue) {
				list.add(0);
			} else {
				b_isValue = false;
			}
		}

		sqLiteDatabase.close();
		return list;
	}

	/**
	 * 判断表是否在数据库中
	 * 
	 * 
	 * @return 存在 true 否则 false
	 */
	public static boolean isTableExistes(Context context, String tableName) {
		boolean result = false;
		// The table lives in the helper database, so its file is the one that must exist.
		File dbFile = context.getDatabasePath(DBUserHelper.DATABASE_NAME);
		// Until the helper database has been opened once, its file does not exist, and the result
		// is false without the file being created.
		if (dbFile.exists()) {
			DBUserHelper dbUserHelper = new DBUserHelper(context);
			SQLiteDatabase sqLiteDatabase = dbUserHelper.getReadableDatabase();
			if (tableName == null) {
				return false;
			}
			try {
				// count(*) without GROUP BY always yields exactly one row, so only a positive
				// count gives true. Any exception from the query is swallowed and leaves the
				// result false.
				String sql = "select count(*) as c from Sqlite_master  where type ='table' and name =? ";
				Cursor cursor = sqLiteDatabase.rawQuery(sql,
						new String[] { tableName.trim() });
				if (cursor.moveToNext()) {
					int count = cursor.getInt(0);
					if (count > 0) {
						result = true;
					}
				}
				cursor.close();
			} catch (Exception e) {
			}
			sqLiteDatabase.close();
		}

		return result;
	}

	/**
	 * 
	 * 累加当天的学习统计数，当天无记录时新建一条
	 * 
	 * @param context
	 * @param email
	 *            用户email
	 * @param num
	 *            要增加的数目
	 * @param tag
	 *            新建记录时的is_submit值
	 */
	public static void LearnStatistics(Context context, String email,
			String num, int tag) {

		DBUserHelper dbUserHelper = new DBUserHelper(context);
		SQLiteDatabase sqLiteDatabase = dbUserHelper.getReadableDatabase();

		if (!isTableExistes(context, "LearnStatistics")) {

			String sql = "create table LearnStatistics(t_id\tINTEGER PRIMARY KEY  AUTOINCREMENT,l_date\tdate,t_num\tint,email nvarchar(50),"
					+ "is_submit\tint default(0))";

			sqLiteDatabase.execSQL(sql);

		}

		// 查询当天已有的统计数
		String sql = "SELECT t_num FROM LearnStatistics WHERE l_date=date() AND email=?";
		Cursor cursor = sqLiteDatabase.rawQuery(sql,
				new String[] { String.valueOf(email) });
		int count_int = 0;
		while (cursor.moveToNext()) {
			count_int = cursor.getInt(0);
		}
		cursor.close();
		Object[] bindArgs = new Object[] { String.valueOf(email) };
		// A positive count is increased by num: with 5 stored and num "3", the row becomes 8. A
		// stored 0 is treated like no row and leads to a further insert. Integer.valueOf throws
		// NumberFormatException when num is not a whole number.
		if (count_int > 0) {
			sql = "UPDATE  LearnStatistics SET t_num="
					+ (Integer.valueOf(num) + count_int)
					+ "  WHERE l_date=date() AND email=?";
		} else {
			// The tag parameter hides the class field of the same name and sets is_submit only for
			// a new row. num is bound as text, and the int column's affinity converts it.
			sql = "insert into LearnStatistics(l_date,t_num,is_submit,email) values (date(),?,"
					+ tag + ",?)";
			bindArgs = new Object[] { num, String.valueOf(email) };

		}

		sqLiteDatabase.execSQL(sql, bindArgs);
		sqLiteDatabase.close();
	}

}
