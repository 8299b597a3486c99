/*
 * Stores the login details in a private SharedPreferences file and maps them to and from a User.
 * getUserInfo turns each absent key into an empty string. updateUserInfo writes all four keys in
 * one commit, so a later getUserInfo sees them at once.
 */
package com.solritra.words4.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.solritra.words4.dao.User;

/**
 * 保存的登录信息（SharedPreferences）
 */
public class UserData {
	private static final String NAME = "UserData";

	/** 保存的用户信息，没有保存的项为"" */
	public static User getUserInfo(Context context) {
		SharedPreferences sp = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
		User user = new User();
		user.setEmail(sp.getString("email", ""));
		user.setPassword(sp.getString("password", ""));
		user.setSaveEmail(sp.getString("saveEmail", ""));
		user.setSavePassword(sp.getString("savePassword", ""));
		return user;
	}

	public static void updateUserInfo(Context context, String email, String password,
			String saveEmail, String savePassword) {
		// Every key is overwritten, so a caller that wants to keep an old value must pass it back
		// in.
		context.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit()
				.putString("email", email).putString("password", password)
				.putString("saveEmail", saveEmail).putString("savePassword", savePassword)
				.commit();
	}
}
