package com.solritra.words4.util;

import android.os.Environment;

import java.io.File;

/**
 * 静态地址、路径常量
 *
 */
public class FilePath {
	
	//根目录
	public final static String ROOT = Environment.getExternalStorageDirectory().getPath()+"/ketangwai/cet4/";
	//单词数据库文件存放路径
	public final static String DB = ROOT +"data/cet4.db";
	//单词数据库文件下载存放路径
	public final static String DB_DATA = ROOT +"download/cet4.zip";
	//音频文件下载后存放路径
	public final static String VOICE_DATA = ROOT +"download/voice.zip";
	//客户端文件下载存放路径
	public final static String APK_DATA = ROOT +"download/kewangwai.apk";
	//文件下载临时目录路径
	public final static String DOWAN = ROOT +"download/";
	//文件解压目录
	public final static String DATA = ROOT +"data/";
	//音频文件路径
	public final static String VOIVE = ROOT +"data/voiceCET4/CET4Word/";
	//单词图片缓存路径
	public final static String CACHE = ROOT +"cache/images/";
	//单词音频缓存路径
	public final static String CACHE_AUDIO = ROOT +"cache/audio/";
	//图片目录
	public final static String IMAGES = ROOT +"images/";
	//分享图片路径
	public final static String SHARE_IMG = IMAGES+"ketangwai.png";
	//头像图片路径
	public final static String HEAD_IMAGE = ROOT +"image/headImage.jpg";
	
	//相机照片目录
	public static final  File PHOTO_DIR = new File(Environment.getExternalStorageDirectory()+"/DCIM/Camera");
}
