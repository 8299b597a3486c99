/*
 * File helpers that unpack a zip into a folder, delete one file, and empty the image and audio
 * cache folders. They report failure through a return value or ignore it, and none of them throws.
 */
package com.solritra.words4.core;

import com.solritra.words4.util.FilePath;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;

import org.apache.tools.zip.ZipEntry;
import org.apache.tools.zip.ZipFile;

/**
 * 文件操作：解压、删除、清除缓存
 */
public class FileManage {
	private static final String tag = "FileManage-->";

	/** 把zip文件解压到desDir，成功返回true */
	public static boolean UnZIP(String sourceFileName, String desDir) {
		// The zip and each stream are closed by try-with-resources, on error as well.
		try (ZipFile zf = new ZipFile(new File(sourceFileName))) {
			String basePath = new File(desDir).getCanonicalPath();
			byte[] b = new byte[2048];
			Enumeration<ZipEntry> en = zf.getEntries();
			while (en.hasMoreElements()) {
				ZipEntry ze = en.nextElement();
				// desDir is joined by plain concatenation, so it must end with a separator; e.g.
				// desDir "/a/b" and entry "c.txt" give "/a/bc.txt", which fails the check below.
				File f = new File(desDir + ze.getName());
				// 不允许解压到目标目录之外
				if (!f.getCanonicalPath().startsWith(basePath + File.separator)) {
					throw new IOException(tag + "Zip entry outside target dir: " + ze.getName());
				}
				if (ze.isDirectory()) {
					f.mkdirs();
				} else {
					// Parent folders are created for files whose folder entry is absent or comes
					// later in the zip.
					f.getParentFile().mkdirs();
					try (OutputStream outputStream = new FileOutputStream(f);
							InputStream inputStream = zf.getInputStream(ze)) {
						int length;
						// Copies in 2048-byte chunks until read returns no more data.
						while ((length = inputStream.read(b)) > 0) {
							outputStream.write(b, 0, length);
						}
					}
				}
			}
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	/** 删除文件，成功返回true */
	public static boolean deleteFile(String path) {
		return new File(path).delete();
	}

	/** 清除图片和音频缓存 */
	public static void cleanCache() {
		for (String dir : new String[] { FilePath.CACHE, FilePath.CACHE_AUDIO }) {
			File[] files = new File(dir).listFiles();
			// listFiles is null for a missing folder, which is then skipped; subfolders that are
			// not empty fail to delete.
			if (files != null) {
				for (File file : files) {
					file.delete();
				}
			}
		}
	}
}
