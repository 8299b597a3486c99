/*
 * Fetches files over HTTP with HttpURLConnection and formats sizes for display. downLoad creates
 * the parent directories and then streams the response into a local file. getDownLoadFileInfo asks
 * for the content length, and getShowFileSize turns a byte count into KB or MB text. Failures are
 * logged and reported as false or 0 instead of being thrown.
 */
package com.solritra.words4.net;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;

/**
 * 文件下载
 */
public class DownloadFile {
	private static final String tag = "DownloadFile-->";

	/** 下载urlPath到fileName，成功返回true */
	public static boolean downLoad(String urlPath, String fileName) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(urlPath).openConnection();
			// Any status other than 200 returns false before the target file is created or
			// touched.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				conn.disconnect();
				return false;
			}
			createDipPath(fileName);
			// try-with-resources closes both streams even when a read fails. A partly written file
			// is then left on disk and the method returns false from the catch.
			try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(fileName)) {
				byte[] buffer = new byte[5000];
				int len;
				while ((len = in.read(buffer)) != -1) {
					// Only the len bytes actually read are written, since the last chunk is
					// usually shorter than 5000.
					out.write(buffer, 0, len);
				}
			} finally {
				conn.disconnect();
			}
			return true;
		} catch (IOException e) {
			Log.e("tag", tag + "下载失败:" + urlPath + " " + e);
			return false;
		}
	}

	/** 文件大小（字节），取不到时为0 */
	public static long getDownLoadFileInfo(String urlPath) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(urlPath).openConnection();
			// getContentLengthLong is -1 when the server sends no length; Math.max below turns
			// that into 0.
			long size = conn.getResponseCode() == HttpURLConnection.HTTP_OK ? conn.getContentLengthLong() : 0;
			conn.disconnect();
			return Math.max(size, 0);
		} catch (IOException e) {
			Log.e("tag", tag + "得到文件大小失败:" + urlPath + " " + e);
			return 0;
		}
	}

	/** 显示用的文件大小，0字节时为"0" */
	public static String getShowFileSize(double size) {
		DecimalFormat format = new DecimalFormat("0.##");
		if (size <= 0) {
			return "0";
		} else if (size < 1024 * 1024) {
			return format.format(size / 1024) + "KB";
		}
		return format.format(size / 1024 / 1024) + "MB";
	}

	/** 创建文件所在的目录 */
	public static void createDipPath(String file) {
		// fileName must contain a directory part, since getParentFile is null for a bare name and
		// this line would then throw NullPointerException.
		new File(file).getParentFile().mkdirs();
	}
}
