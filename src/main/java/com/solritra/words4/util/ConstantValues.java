package com.solritra.words4.util;

public class ConstantValues {

	/******************主界面****************************/
	//菜单选项
	public final static int MENU_PERSONAL = 1;//个人信息
	public final static int MENU_FEEDBACK = 2;//反馈
	public final static int MENU_DATA_UPDATE = 3;//数据更新
	public final static int MENU_SHARE = 4;//分享
	public final static int MENU_EXIT = 5;//退出
	public final static int MENU_SETTING = 6;//设置
	
	/****************个人信息******************************/
	public static final int RESULT_LINK_FAILED = 8;//链接服务器失败
	public static final int RESULT_REGISTER_SUEECCED = 9;//注册成功
	public static final int RESULT_REGISTER_FAILE = 10;//注册失败
	
}
