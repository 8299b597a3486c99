/*
 * Plays word pronunciations either from the offline pack folder or from an online source cached in
 * FilePath.CACHE_AUDIO. Both paths end in play, which reuses the caller's player or creates one
 * and releases it when playback completes.
 */
package com.solritra.words4.core;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.Log;
import android.widget.Toast;

import com.solritra.words4.net.DownloadFile;
import com.solritra.words4.util.FilePath;
import com.solritra.words4.util.UrlPath;

import java.io.File;

/**
 * 单词发音
 */
public class MediaManage {
	private static final String tag = "MediaManage-->";

	/** 播放离线音频包中单词的发音（FilePath.VOIVE下的“单词.mp3”） */
	public static void playerVoice(Context context, MediaPlayer mediaPlayer, String word) {
		// The file name is the word itself plus ".mp3".
		File file = new File(FilePath.VOIVE + word + ".mp3");
		if (!file.exists()) {
			// A missing file only shows a toast; nothing is downloaded here.
			Toast.makeText(context, "发音文件还没有准备好", Toast.LENGTH_SHORT).show();
			return;
		}
		play(mediaPlayer, file.getPath());
	}

	/** 播放在线发音（UrlPath.ON_LINE_VOICE + 单词），下载过的从FilePath.CACHE_AUDIO读取 */
	public static void playerCacheVoice(Context context, final String word) {
		// Runs on its own thread because the download and prepare calls block.
		new Thread() {
			public void run() {
				String path = FilePath.CACHE_AUDIO + word + ".mp3";
				// Short-circuits: it downloads only when no cached file exists, and plays only if
				// that download reports success.
				if (new File(path).exists() || DownloadFile.downLoad(UrlPath.ON_LINE_VOICE + word + ".mp3", path)) {
					play(null, path);
				}
			}
		}.start();
	}

	private static void play(MediaPlayer mediaPlayer, String path) {
		final MediaPlayer player = mediaPlayer == null ? new MediaPlayer() : mediaPlayer;
		try {
			// Resetting first lets a player that has already played take a new source.
			player.reset();
			player.setDataSource(path);
			player.prepare();
			player.start();
			// Only a player created here is released on completion; the caller keeps ownership of
			// the one it passed in.
			if (player != mediaPlayer) {
				player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					public void onCompletion(MediaPlayer mp) {
						mp.release();
					}
				});
			}
		} catch (Exception e) {
			// Failures are only logged, and the user sees nothing.
			Log.e("tag", tag + "播放失败:" + path + " " + e);
		}
	}
}
