/*
 * Server endpoints built from two base addresses. The derived fields are concatenated once, when
 * the class loads. Reassigning url or secureUrl afterwards therefore leaves ws, DB, VOICE and the
 * other derived fields unchanged.
 */
package com.solritra.words4.util;

@SuppressWarnings("hiding") 
public class UrlPath {
	
	public static String url = "http://www.learnsite.example/server/";
	//下载后要解压的文件经HTTPS下载，途中不能被替换
	public static String secureUrl = "https://www.learnsite.example/server/";
	public static String nameSpace = "http://tempuri.org/";
	public static String ws = url+"WebService.asmx?wsdl";
	//最新的单词数据库
	public static String DB = secureUrl+"downloads/cet4.zip";
	//在线音频文件的压缩包
	public static String VOICE = secureUrl+"downloads/voiceCET4.zip";
	//音频文件路径
	public static String ON_LINE_VOICE = url+"voice/";
	//游戏地址
	public static final String PLAY = url+"FunnyTest/hsgsj.aspx";
	//忘记密码
	public static final String FORGET_PASSWORD = url+"findpwd.aspx";
}
