/*
 * Holds four strings that UserData reads and writes: the login email and password, plus the
 * saveEmail and savePassword values stored next to them. UserData.getUserInfo sets any value that
 * was never stored to an empty string.
 */
package com.solritra.words4.dao;

/**
 * 保存的用户信息
 */
public class User {

	private String email;
	private String password;
	private String saveEmail;
	private String savePassword;

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getSaveEmail() {
		return saveEmail;
	}

	public void setSaveEmail(String saveEmail) {
		this.saveEmail = saveEmail;
	}

	public String getSavePassword() {
		return savePassword;
	}

	public void setSavePassword(String savePassword) {
		this.savePassword = savePassword;
	}
}
