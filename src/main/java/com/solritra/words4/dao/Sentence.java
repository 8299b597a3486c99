/*
 * Carries one sentence. ParameterRequest.request fills every field from an entry of the server's
 * sentences array, while LocalDB fills only english and chinese on its Example subclass. All
 * values, including collectNum, are kept as strings.
 */
package com.solritra.words4.dao;

/**
 * 每日E句
 */
public class Sentence {

	private String id;
	private String english;
	private String chinese;
	private String collectNum;
	private String image;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getEnglish() {
		return english;
	}

	public void setEnglish(String english) {
		this.english = english;
	}

	public String getChinese() {
		return chinese;
	}

	public void setChinese(String chinese) {
		this.chinese = chinese;
	}

	public String getCollectNum() {
		return collectNum;
	}

	public void setCollectNum(String collectNum) {
		this.collectNum = collectNum;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}
}
