/*
 * Shows one word's details from Intent extras, with buttons to play its pronunciation and to
 * toggle whether the word is skipped in tests. The toggle is kept in LocalDB for the current user,
 * and the button label tells which way it goes. Example sentences are loaded on a background
 * thread; message 13 to handler then sets the list adapter on the main thread.
 */
package com.solritra.words4.activity;

import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.solritra.words4.R;
import com.solritra.words4.activity.view.BaseActivity;
import com.solritra.words4.adapter.ExampleAdapter;
import com.solritra.words4.core.MediaManage;
import com.solritra.words4.dao.Example;
import com.solritra.words4.db.LocalDB;
import com.solritra.words4.util.User;

import java.util.List;

public class WordDetailAct extends BaseActivity implements OnClickListener {

	private String word;
	private TextView tv_word, tv_soundmark, tv_mean;
	private Button btn_pronounce, btn_skip;
	private MediaPlayer mediaPlayer;
	private ListView lv_exampleSentence;
	private List<Example> exampleList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.word_detail);
		getView();
		setData();
		setOnclickListener();
	}

	private void getView() {
		tv_word = (TextView) findViewById(R.id.tv_word);
		tv_soundmark = (TextView) findViewById(R.id.tv_soundmark);
		tv_mean = (TextView) findViewById(R.id.tv_mean);
		btn_pronounce = (Button) findViewById(R.id.btn_pronounce);
		btn_skip = (Button) findViewById(R.id.btn_skip);
		lv_exampleSentence = (ListView) findViewById(R.id.lv_example);
		// The phonetic text uses the font file bundled in assets.
		Typeface tf = Typeface.createFromAsset(getAssets(), "font/SEGOEUI.TTF");
		tv_soundmark.setTypeface(tf);
	}

	private void setOnclickListener() {
		btn_pronounce.setOnClickListener(this);
		btn_skip.setOnClickListener(this);
	}

	private void setData() {
		word = getIntent().getStringExtra("word");
		String sundmark = getIntent().getStringExtra("sundmark");
		String mean = getIntent().getStringExtra("mean");
		String skip = getIntent().getStringExtra("skip");
		final String example = getIntent().getStringExtra("example");
		if (word != null)
			tv_word.setText(word);
		if (sundmark != null)
			tv_soundmark.setText(sundmark);
		if (mean != null)
			tv_mean.setText(mean);
		// An empty "skip" extra hides the button and "0" offers skipping. Any other value, null
		// included, offers cancelling.
		if ("".equals(skip))
			btn_skip.setVisibility(View.GONE);
		else if ("0".equals(skip)) {
			btn_skip.setText("跳过");
		} else
			btn_skip.setText("取消");

		if (example != null) {
			if (!"".equals(example)) {
				// 在后台线程中读取例句
				new Thread() {

					public void run() {
						if (!"".equals(example)) {
							// Each '#' is removed and the rest is split on '@', so "#a@#b" becomes
							// {"a", "b"}. The pieces are passed to LocalDB.
							String e = example.replace("#", "");
							String earr[] = e.split("@");
							if (earr.length > 0) {
								exampleList = LocalDB.getSingleWordExampleList(
										WordDetailAct.this, earr);
								// exampleList is written on the background thread and read in
								// handleMessage only after this message arrives.
								handler.sendEmptyMessage(13);
							}
						}
					}
				}.start();
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_pronounce:
			MediaManage.playerVoice(this, mediaPlayer, word);
			break;
		case R.id.btn_skip:
			// The label shows the current state. Choosing skip stores 1, choosing cancel stores 0,
			// and the label then flips.
			if ("跳过".equals(btn_skip.getText().toString())) {
				LocalDB.skipTest(word, User.email, 1);
				btn_skip.setText("取消");
			} else {
				LocalDB.skipTest(word, User.email, 0);
				btn_skip.setText("跳过");
			}
			break;

		}
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 13:
				// If the lookup returned null, no adapter is set and the list stays empty.
				if (exampleList != null)
					lv_exampleSentence.setAdapter(new ExampleAdapter(
							WordDetailAct.this, exampleList));
				break;
			}
		}
	};
}
