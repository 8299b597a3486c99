/*
 * Splits a word into single characters in random order for a spelling question.
 */
package com.solritra.words4.core;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 拼写题：把单词拆成打乱顺序的字母块
 */
public class SplitWord {

	public String[] splitWord(String word) {
		List<String> list = new ArrayList<String>();
		for (int i = 0; i < word.length(); i++) {
			list.add(word.substring(i, i + 1));
		}
		// The shuffle can leave the original order; an empty word gives an empty array.
		Collections.shuffle(list);
		return list.toArray(new String[list.size()]);
	}
}
