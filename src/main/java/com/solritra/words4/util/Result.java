/*
 * Mutable carrier for the outcome of one operation: a success flag, a message, whether the server
 * link worked, and optional sentence, word and user payloads. The flags start true and info starts
 * empty, so a fresh instance reads as success. The payload fields stay null until they are set.
 */
package com.solritra.words4.util;

import com.solritra.words4.dao.Sentence;
import com.solritra.words4.dao.Word;

import java.util.List;

public class Result {

	private boolean	result_b = true;
	private String	info = "";
	private boolean link = true;
	private List<Sentence> sententList;
	private Word word;

	//用户
	private com.solritra.words4.dao.User user;
	
	public boolean isResult_b() {
		return result_b;
	}
	public void setResult_b(boolean resultB) {
		result_b = resultB;
	}
	public String getInfo() {
		return info;
	}
	public void setInfo(String _info) {
		info = _info;
	}
	public boolean isLink() {
		return link;
	}
	public void setLink(boolean link) {
		this.link = link;
	}
	public List<Sentence> getSententList() {
		return sententList;
	}
	public void setSententList(List<Sentence> sententList) {
		this.sententList = sententList;
	}
	public Word getWord() {
		return word;
	}
	public void setWord(Word word) {
		this.word = word;
	}
	public com.solritra.words4.dao.User getUser() {
		return user;
	}
	public void setUser(com.solritra.words4.dao.User user) {
		this.user = user;
	}
	
}
