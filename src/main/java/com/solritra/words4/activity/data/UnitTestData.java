/*
 * Shared static state for a unit test, plus a builder that turns a unit's words and meanings into
 * multiple-choice and spelling questions.
 */
package com.solritra.words4.activity.data;

import com.solritra.words4.dao.LearnItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * 测试数据：当前单元、测试题与已答的结果（key为题目下标，value为所选项或拼写）
 */
public class UnitTestData {

	public static int unit = 1;
	public static List<LearnItem> learnList;
	/**
	 * Keyed by question index as a string; ReviewTestResult reads it row by row.
	 */
	public static Map<String, String> alreadyTest;

	/**
	 * 为每个没有跳过的单词生成四道题：1 看词选义，2 看义选词，3 听音选义，4 拼写
	 */
	public static List<LearnItem> getAllItemStudy(List<String> words, List<String> means,
			List<Integer> skips) {
		List<LearnItem> list = new ArrayList<LearnItem>();
		for (int i = 0; i < words.size(); i++) {
			// Any nonzero skip flag drops the word; an index past the end of a shorter skips list
			// counts as not skipped.
			if (skips != null && i < skips.size() && skips.get(i) != 0) {
				continue;
			}
			// Each kept word yields four items in type order, so 5 kept words give 20 questions.
			for (int type = 1; type <= 4; type++) {
				LearnItem item = new LearnItem();
				item.setType(type);
				item.setWord(words.get(i));
				item.setMean(means.get(i));
				// Spelling items get no options; type 2 draws its options from the words, types 1
				// and 3 from the meanings.
				if (type != 4) {
					setItems(item, type == 2 ? words : means, i);
				}
				list.add(item);
			}
		}
		return list;
	}

	/** 正确项放在随机位置，其余三项取自同一列表中的其他值 */
	private static void setItems(LearnItem item, List<String> source, int right) {
		List<String> others = new ArrayList<String>();
		for (String s : source) {
			// Distractors exclude the correct value and duplicates, so a repeated meaning is not
			// offered twice.
			if (!s.equals(source.get(right)) && !others.contains(s)) {
				others.add(s);
			}
		}
		Collections.shuffle(others);
		// With fewer than three distinct other values, empty strings fill the gaps.
		while (others.size() < 3) {
			others.add("");
		}
		List<String> options = new ArrayList<String>(others.subList(0, 3));
		// rightItem is 1 to 4; e.g. 3 inserts the answer at index 2, pushing the third distractor
		// to D and making itemC correct.
		int rightItem = (int) (Math.random() * 4) + 1;
		options.add(rightItem - 1, source.get(right));
		item.setItemA(options.get(0));
		item.setItemB(options.get(1));
		item.setItemC(options.get(2));
		item.setItemD(options.get(3));
		item.setRightItem(rightItem);
	}
}
