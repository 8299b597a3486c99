/*
 * Builds the app's word database at FilePath.DB and reads it back for assertions. load mounts the
 * card, replaces any existing file and runs stubs/cet4.sql, executing only lines that end in a
 * semicolon, so each statement must fit on one line. query joins the first column of every result
 * row with commas and gives an empty string when nothing matches.
 */
package com.solritra.words4;

import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import com.solritra.words4.util.FilePath;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.robolectric.shadows.ShadowEnvironment;

/** Test helper: mounts the SD card and builds FilePath.DB from the learning site's SQL (stubs/cet4.sql). */
public class WordDb {

	public static void load() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File db = new File(FilePath.DB);
		db.getParentFile().mkdirs();
		db.delete();
		SQLiteDatabase d = SQLiteDatabase.openOrCreateDatabase(db, null);
		for (String line : Files.readAllLines(Paths.get("stubs/cet4.sql"))) {
			if (line.endsWith(";")) {
				d.execSQL(line);
			}
		}
		d.close();
	}

	public static String query(String sql, String... args) {
		SQLiteDatabase d = SQLiteDatabase.openOrCreateDatabase(new File(FilePath.DB), null);
		android.database.Cursor c = d.rawQuery(sql, args);
		StringBuilder sb = new StringBuilder();
		while (c.moveToNext()) {
			sb.append(sb.length() > 0 ? "," : "").append(c.getString(0));
		}
		c.close();
		d.close();
		return sb.toString();
	}
}
