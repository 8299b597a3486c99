/*
 * Builds one text row per test question from the shared UnitTestData, showing the question, the
 * correct answer and the user's answer.
 */
package com.solritra.words4.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.solritra.words4.R;
import com.solritra.words4.activity.data.UnitTestData;
import com.solritra.words4.activity.view.BaseActivity;
import com.solritra.words4.dao.LearnItem;
import com.solritra.words4.operate.LoadingPrepare;

import java.util.ArrayList;
import java.util.List;

/**
 * 测试回顾：每道题的正确答案与你的答案
 */
public class ReviewTestResult extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.review_list);
		LoadingPrepare.setTitle(this, this, getResources().getString(R.string.review));
		List<String> rows = new ArrayList<String>();
		List<LearnItem> learnList = UnitTestData.learnList;
		// If either shared structure is null the list is left empty.
		if (learnList != null && UnitTestData.alreadyTest != null) {
			for (int i = 0; i < learnList.size(); i++) {
				LearnItem item = learnList.get(i);
				// Answers are keyed by the question's index as a string, e.g. "0" for the first
				// row.
				String answer = UnitTestData.alreadyTest.get(String.valueOf(i));
				// Types 2 and 4 ask from the meaning and expect the word; types 1 and 3 are the
				// reverse.
				String question = item.getType() == 2 || item.getType() == 4 ? item.getMean() : item.getWord();
				String right = item.getType() == 2 || item.getType() == 4 ? item.getWord() : item.getMean();
				// Choice answers are stored as option numbers 1 to 4 and turned back into text,
				// e.g. "3" becomes itemC; type 4 answers are typed spellings and shown as they
				// are.
				if (item.getType() != 4 && answer != null && answer.matches("[1-4]")) {
					String[] items = { item.getItemA(), item.getItemB(), item.getItemC(), item.getItemD() };
					answer = items[Integer.parseInt(answer) - 1];
				}
				// Rows are numbered from 1; a null or empty answer is shown as unanswered.
				rows.add((i + 1) + ". " + question + "\n正确答案：" + right + "\n你的答案："
						+ (answer == null || "".equals(answer) ? "未作答" : answer));
			}
		}
		((ListView) findViewById(R.id.lv_review)).setAdapter(new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, rows));
	}

	@Override
	public void onClick(View v) {
		finish();
	}
}
