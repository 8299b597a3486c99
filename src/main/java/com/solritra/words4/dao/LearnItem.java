/*
 * Holds one quiz question: the word, its meaning, a type, four options itemA to itemD, and
 * rightItem naming the correct option by position. In the tests, type 2 options are words and
 * types 1 and 3 options are meanings. Type 4 items there leave the options unchecked.
 */
package com.solritra.words4.dao;

/**
 * 测试题：type 1 看词选义，2 看义选词，3 听音选义，4 拼写；rightItem为正确选项1~4
 */
public class LearnItem {

	private String word;
	private String mean;
	private int type;
	private String itemA;
	private String itemB;
	private String itemC;
	private String itemD;
	/**
	 * This value is 1-based: rightItem - 1 indexes the options in the order A, B, C, D.
	 */
	private int rightItem;

	public String getWord() {
		return word;
	}

	public void setWord(String word) {
		this.word = word;
	}

	public String getMean() {
		return mean;
	}

	public void setMean(String mean) {
		this.mean = mean;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getItemA() {
		return itemA;
	}

	public void setItemA(String itemA) {
		this.itemA = itemA;
	}

	public String getItemB() {
		return itemB;
	}

	public void setItemB(String itemB) {
		this.itemB = itemB;
	}

	public String getItemC() {
		return itemC;
	}

	public void setItemC(String itemC) {
		this.itemC = itemC;
	}

	public String getItemD() {
		return itemD;
	}

	public void setItemD(String itemD) {
		this.itemD = itemD;
	}

	public int getRightItem() {
		return rightItem;
	}

	public void setRightItem(int rightItem) {
		this.rightItem = rightItem;
	}
}
