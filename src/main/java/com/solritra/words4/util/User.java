/*
 * Process-wide user details kept in static fields. getUserInfo fills only imei and email and
 * leaves password and isRegister untouched.
 */
package com.solritra.words4.util;

import android.content.Context;

import com.solritra.words4.core.SysInfo;

public class User {

	public static String imei = "";
	public static String password = "";
	public static String email = "";
	public static boolean isRegister = false;
	
	public static void getUserInfo(Context context,String email_str){
		imei = SysInfo.getIMEI(context);
		email = email_str;
	}
}
