/*
 * Holds one word entry with every field as a string, named after the WORD table columns.
 * ParameterRequest.request fills the id, word, soundmark, meaning, example, phrase and homoionym
 * fields from a server JSON object, and leaves pronounce, vocabulary and difficulty null. In the
 * tests, w_example holds a number such as "9" rather than sentence text.
 */
package com.solritra.words4.dao;

/**
 * 单词
 */
public class Word {

	private String w_id;
	private String w_word;
	private String w_soundmark;
	private String w_mean;
	private String w_pronounce;
	private String w_example;
	private String w_phrase;
	private String w_homoionym;
	private String w_vocabulary;
	/**
	 * The WORD table carries a difficulty column of its own. LocalDB keeps a separate per-user
	 * real value in WordUserInfo.w_difficulty.
	 */
	private String w_difficulty;

	public String getW_id() {
		return w_id;
	}

	public void setW_id(String w_id) {
		this.w_id = w_id;
	}

	public String getW_word() {
		return w_word;
	}

	public void setW_word(String w_word) {
		this.w_word = w_word;
	}

	public String getW_soundmark() {
		return w_soundmark;
	}

	public void setW_soundmark(String w_soundmark) {
		this.w_soundmark = w_soundmark;
	}

	public String getW_mean() {
		return w_mean;
	}

	public void setW_mean(String w_mean) {
		this.w_mean = w_mean;
	}

	public String getW_pronounce() {
		return w_pronounce;
	}

	public void setW_pronounce(String w_pronounce) {
		this.w_pronounce = w_pronounce;
	}

	public String getW_example() {
		return w_example;
	}

	public void setW_example(String w_example) {
		this.w_example = w_example;
	}

	public String getW_phrase() {
		return w_phrase;
	}

	public void setW_phrase(String w_phrase) {
		this.w_phrase = w_phrase;
	}

	public String getW_homoionym() {
		return w_homoionym;
	}

	public void setW_homoionym(String w_homoionym) {
		this.w_homoionym = w_homoionym;
	}

	public String getW_vocabulary() {
		return w_vocabulary;
	}

	public void setW_vocabulary(String w_vocabulary) {
		this.w_vocabulary = w_vocabulary;
	}

	public String getW_difficulty() {
		return w_difficulty;
	}

	public void setW_difficulty(String w_difficulty) {
		this.w_difficulty = w_difficulty;
	}
}
