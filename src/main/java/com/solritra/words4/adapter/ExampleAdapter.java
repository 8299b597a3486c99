/*
 * Shows Example lists with the same two-line layout as collected sentences.
 */
package com.solritra.words4.adapter;

import android.content.Context;

import com.solritra.words4.dao.Example;

import java.util.List;

/**
 * 例句列表：英文与中文
 */
public class ExampleAdapter extends CollectSentenceAdatper {

	public ExampleAdapter(Context context, List<Example> examples) {
		super(context, examples);
	}
}
