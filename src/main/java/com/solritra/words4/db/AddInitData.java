/*
 * Loads the bundled word list into the word database. The XML file is parsed with SAX through
 * WordHandler, and each resulting Word is inserted into the WORD table unless a row with the same
 * w_id is already there. The database is opened once before the try, and the finally block closes
 * it on any exit from the try that leaves it open.
 */
package com.solritra.words4.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.solritra.words4.dao.Word;
import com.solritra.words4.util.FilePath;
import com.solritra.words4.xml.WordHandler;

import java.io.File;
import java.io.IOException;
import java.util.List;

import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;

public class AddInitData {
	/**
	 * Reads FilePath.DOWAN + "word.xml" and copies every parsed word into the WORD table of the
	 * database at FilePath.DB. It returns false when the file cannot be read or parsed.
	 */
	public static  boolean addWord(){
		File dbFile = new File(FilePath.DB);
		SQLiteDatabase sqLiteDatabase = SQLiteDatabase.openOrCreateDatabase(
				dbFile, null);
		try {

			// 创建SAXParser对象
			SAXParserFactory sf = SAXParserFactory.newInstance();
			SAXParser sp = sf.newSAXParser();

			// getWordList is read only after sp.parse has returned, so the list holds whatever
			// WordHandler gathered from the whole file.
			WordHandler reader = new WordHandler();
			// 用Handler对象解析文件
			sp.parse(new File(FilePath.DOWAN+"word.xml"), reader);
			// 取得单词列表
			List<Word> listWord = reader.getWordList();
			for (int i = 0; i < listWord.size(); i++) {
				Word word = listWord.get(i);

				// Every field defaults to an empty string, so a null getter stores '' in the
				// column rather than SQL NULL.
				String id_str = "";
				String word_str = "";
				String soundmark_str = "";
				String mean_str = "";
				String pronounce_str = "";
				String example_str = "";
				String phrase_str = "";
				String homoionym_str = "";
				String difficulty_str = "";

				if (word.getW_id() != null) {
					id_str = word.getW_id();
				}
				if (word.getW_word() != null) {
					word_str = word.getW_word();
				}

				if (word.getW_soundmark() != null) {
					soundmark_str = word.getW_soundmark();
				}
				if (word.getW_mean() != null) {
					mean_str = word.getW_mean();
				}
				if (word.getW_pronounce() != null) {
					pronounce_str = word.getW_pronounce();
				}
				if (word.getW_example() != null) {
					example_str = word.getW_example();
				}
				if (word.getW_phrase() != null) {
					phrase_str = word.getW_phrase();
				}
				if (word.getW_homoionym() != null) {
					homoionym_str = word.getW_homoionym();
				}
				
				String vocabulary_str = "";
				if (word.getW_vocabulary() != null) {
					vocabulary_str = word.getW_vocabulary();
				}
				
				
				if (word.getW_difficulty() != null) {
					difficulty_str = word.getW_difficulty();
				}

				// The lookup uses id_str after the null-to-empty mapping, so re-running the import
				// skips words already stored. Two words that both lack an id both map to ''; the
				// first is inserted and the second is skipped.
				boolean isexist_b = false;
				String sql = "SELECT * FROM WORD WHERE w_id=?";
				Cursor cursor = sqLiteDatabase.rawQuery(sql,
						new String[] { id_str });
				System.out.println(sql);
				while (cursor.moveToNext()) {
					isexist_b = true;
				}
				// 判断单词是否已存在
				if (!isexist_b) {
					sql = "INSERT INTO word(w_id,w_word,w_soundmark,w_mean,w_pronounce,w_example,"
							+ "w_phrase,w_homoionym,w_vocabulary,w_difficulty)"
							+ " VALUES (?,?,?,?,?,?,?,?,?,?)";
					sqLiteDatabase.execSQL(sql, new Object[] { id_str,
							word_str, soundmark_str, mean_str, pronounce_str,
							example_str, phrase_str, homoionym_str,
							vocabulary_str, difficulty_str });
				} 
				System.out.println("成功");
				// 关闭结果集
				cursor.close();
			}
			// 关闭数据库
			sqLiteDatabase.close();
			// The finally block still runs after this return, but isOpen is then false, so the
			// database is not closed twice.
			return true;
		} catch (FactoryConfigurationError e) {
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// 出错时也关闭数据库
			if (sqLiteDatabase.isOpen()) {
				sqLiteDatabase.close();
			}
		}

		return false;
	}
}
