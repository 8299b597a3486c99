/*
 * Shows one unit's words, either as a scrollable list or one word at a time, and lets the user
 * mark words to skip, hear a word spoken and start the unit test. loadWord reads the unit and the
 * skip flags, and builds the list; changeModel switches between the two views; the previous and
 * next buttons move the 1-based page through wordList in single mode. skipArray holds the skip
 * flags by word position and is read and changed by the list click handler, onClick,
 * loadSingleWordData and goTOTest. Example sentences load on a worker thread and return to the
 * main thread through handler.
 */
package com.solritra.words4.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.mobclick.android.MobclickAgent;
import com.solritra.words4.R;
import com.solritra.words4.activity.view.BaseActivity;
import com.solritra.words4.adapter.ExampleAdapter;
import com.solritra.words4.adapter.UnitListAdapter;
import com.solritra.words4.core.MediaManage;
import com.solritra.words4.dao.Example;
import com.solritra.words4.dao.Word;
import com.solritra.words4.db.DBWord;
import com.solritra.words4.db.LocalDB;
import com.solritra.words4.util.User;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as click listener for every button; the word list's item clicks are wired separately in
 * loadView.
 */
public class LearnList extends BaseActivity implements View.OnClickListener {
	private Button btn_changeModel, btn_go, btn_go2, btn_last, btn_next,
			btn_pronounce, btn_return, btn_skip;
	private ListView lv_wordList, lv_exampleSentence;
	private LinearLayout lLayout_singleWord, lLayout_list;
	private List<Word> wordList;
	private boolean isWordList = true;
	/**
	 * page is 1-based, so every lookup uses page - 1; it is not reset when the view mode changes,
	 * so single mode resumes at the last word shown.
	 */
	private int page = 1, unit;
	private TextView tv_word, tv_soundmark, tv_mean, tv_tilebar;
	private List<Integer> skipList;
	/**
	 * Holds one flag per word position (1 = skipped, 0 = not), copied from skipList. Being public
	 * static, it outlives this activity instance and can be reached from other classes.
	 */
	public static int[] skipArray = null;
	/**
	 * Read from the launching intent and only passed on to UnitTest.
	 */
	private boolean isOpen = false;
	private MediaPlayer mediaPlayer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobclickAgent.onError(this);
		setContentView(R.layout.learn_list);
		loadView();
		loadWord();
	}

	private void loadView() {
		btn_return = (Button) findViewById(R.id.btn_return);
		btn_changeModel = (Button) findViewById(R.id.btn_change_model);
		btn_go = (Button) findViewById(R.id.btn_go);
		btn_go2 = (Button) findViewById(R.id.btn_go2);

		btn_last = (Button) findViewById(R.id.btn_last);
		btn_next = (Button) findViewById(R.id.btn_next);

		lv_wordList = (ListView) findViewById(R.id.lv_word_list);
		lv_exampleSentence = (ListView) findViewById(R.id.lv_example);

		tv_tilebar = (TextView) findViewById(R.id.tv_title);

		LinearLayout rl = (LinearLayout) findViewById(R.id.rlayout_word_info);
		btn_pronounce = (Button) rl.findViewById(R.id.btn_pronounce);
		tv_word = (TextView) rl.findViewById(R.id.tv_word);
		tv_soundmark = (TextView) rl.findViewById(R.id.tv_soundmark);
		tv_mean = (TextView) rl.findViewById(R.id.tv_mean);
		btn_skip = (Button) rl.findViewById(R.id.btn_skip);
		lLayout_singleWord = (LinearLayout) findViewById(R.id.layout_single_example);
		lLayout_list = (LinearLayout) findViewById(R.id.layout_list);

		btn_return.setOnClickListener(this);
		btn_changeModel.setOnClickListener(this);
		btn_go.setOnClickListener(this);
		btn_go2.setOnClickListener(this);
		btn_last.setOnClickListener(this);
		btn_next.setOnClickListener(this);
		btn_pronounce.setOnClickListener(this);
		btn_skip.setOnClickListener(this);

		// The phonetic text gets a font loaded from the app's assets; the other text views keep
		// the default font.
		Typeface tf = Typeface.createFromAsset(getAssets(),
				"font/SEGOEUI.TTF");
		tv_soundmark.setTypeface(tf);

		lv_wordList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// The clicked position indexes wordList and skipArray directly. The detail screen
				// gets the skip flag as a string, or "" when there is no skip info.
				String word = wordList.get(position).getW_word();
				String sundmark = wordList.get(position).getW_soundmark();
				String mean = wordList.get(position).getW_mean();
				String example = wordList.get(position).getW_example();
				Intent intent = new Intent(LearnList.this,
						WordDetailAct.class);
				intent.putExtra("word", word);
				intent.putExtra("sundmark", sundmark);
				intent.putExtra("mean", mean);
				intent.putExtra("example", example);
				if (skipArray != null) {
					intent.putExtra("skip", String.valueOf(skipArray[position]));
				}else{
					intent.putExtra("skip", "");
				}
				startActivity(intent);

			}
		});
	}

	private void loadWord() {
		isOpen = getIntent().getBooleanExtra("isOpen", false);
		// Without a "unit" extra the screen shows unit 1.
		unit = getIntent().getIntExtra("unit", 1);
		// Skip info is read only for a signed-in user; otherwise skipList keeps its prior value for
		// this screen, and skipArray is emptied when there is none, so no other unit's flags stay.
		if (User.email != null && !"".equals(User.email)) {
			skipList =  LocalDB.getSingleUnitSkipInfo(
					User.email, unit);
		}
		// Copied into a plain int array so single mode can flip a word's flag in place without
		// touching skipList.
		if (skipList != null) {
			skipArray = new int[skipList.size()];
			for (int i = 0; i < skipList.size(); i++) {
				skipArray[i] = skipList.get(i);
			}
		} else {
			skipArray = null;
		}
		wordList = DBWord.getWordList(String.valueOf(unit));

		if (wordList != null){
			lv_wordList.setAdapter(new UnitListAdapter(this, wordList, skipList));
		} 
		// The title is the unit number in a fixed phrase; unit 3 gives "第3单元".
		tv_tilebar.setText("第" + unit + "单元");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_return:
			finish();
			break;
		case R.id.btn_change_model:
			changeModel();
			break;
		case R.id.btn_go:
			goTOTest();
			break;
		// Previous stops at page 1 and next stops at wordList.size(); with 20 words, next on page
		// 20 does nothing.
		case R.id.btn_last:
			if (wordList != null) {
				if (page > 1) {
					page--;
					loadSingleWordData();
				}
			}
			break;
		case R.id.btn_go2:
			goTOTest();
			break;
		case R.id.btn_next:

			if (wordList != null) {
				if (page < wordList.size()) {
					page++;
					loadSingleWordData();
				}
			}
			break;
		case R.id.btn_pronounce:
			// tv_word is only filled in single mode, so the button does nothing before a word has
			// been shown.
			if (!"".equals(tv_word.getText().toString())) {
				MediaManage.playerVoice(this, mediaPlayer, tv_word
						.getText().toString());
			}
			break;
		case R.id.btn_skip:
			// The label holds the toggle state. "跳过" means the word is not yet skipped: the click
			// stores 1 for it in LocalDB, flips the label and updates skipArray, so goTOTest sees
			// the change without a reload. The else branch undoes this with 0.
			if ("跳过".equals(btn_skip.getText().toString())) {
				LocalDB.skipTest(wordList.get(page - 1).getW_word(),
						User.email, 1);
				btn_skip.setText("取消");
				skipArray[page - 1] = 1;
			} else {
				LocalDB.skipTest(wordList.get(page - 1).getW_word(),
						User.email, 0);
				btn_skip.setText("跳过");
				skipArray[page - 1] = 0;
			}
			
			break;
		}
	}

	/**
	 * Counts words not marked skipped. With skipArray {1,0,1} the count is 1 and the test opens. A
	 * null skipArray leaves the count at 0, so a signed-in user then gets the "no words to test"
	 * toast. Guests skip the check entirely.
	 */
	private void goTOTest() {
		int count = 0;
		if (skipArray != null) {
			for (int i = 0; i < skipArray.length; i++) {
				if (skipArray[i] == 0) {
					count += 1;
				}
			}
		}
		if (User.email != null && !"".equals(User.email)) {
			if (count <= 0) {
				Toast.makeText(LearnList.this, "当前没有可测试单词",
						Toast.LENGTH_LONG).show();
			} else {
				if (wordList != null) {
					// Sends every word and meaning, skipped ones included, as two lists in the
					// same order. The activity finishes after starting the test, so Back does not
					// return here.
					ArrayList<String> wl = new ArrayList<String>();
					ArrayList<String> meanList = new ArrayList<String>();
					String word_str = "";
					String mean_str = "";
					for (int i = 0; i < wordList.size(); i++) {
						word_str = wordList.get(i).getW_word();
						mean_str = wordList.get(i).getW_mean();
						wl.add(word_str);
						meanList.add(mean_str);
					}
					Intent intent = new Intent(LearnList.this,
							UnitTest.class);
					intent.putStringArrayListExtra("wordList", wl);
					intent.putStringArrayListExtra("meanList", meanList);
					intent.putExtra("tag", 1);
					intent.putExtra("unit", unit);
					intent.putExtra("isOpen", isOpen);
					startActivity(intent);
					finish();
				}
			}
		}else{
			// The guest path builds the same intent as the signed-in path, without the count
			// check.
			if (wordList != null) {
				ArrayList<String> wl = new ArrayList<String>();
				ArrayList<String> meanList = new ArrayList<String>();
				String word_str = "";
				String mean_str = "";
				for (int i = 0; i < wordList.size(); i++) {
					word_str = wordList.get(i).getW_word();
					mean_str = wordList.get(i).getW_mean();
					wl.add(word_str);
					meanList.add(mean_str);
				}
				Intent intent = new Intent(LearnList.this,
						UnitTest.class);
				intent.putStringArrayListExtra("wordList", wl);
				intent.putStringArrayListExtra("meanList", meanList);
				intent.putExtra("tag", 1);
				intent.putExtra("unit", unit);
				intent.putExtra("isOpen", isOpen);
				startActivity(intent);
				finish();
		}
		}
	}

	private void changeModel() {
		// Reloads words and skip flags first, so the view about to be shown reflects the current
		// data.
		loadWord();
		if (!isWordList) {// 当前是单词模式，点击响应改为列表模式
			btn_changeModel.setBackgroundResource(R.drawable.btn_single_mode);
			lLayout_singleWord.setVisibility(View.GONE);
			lLayout_list.setVisibility(View.VISIBLE);
			isWordList = true;
		} else {
			btn_changeModel.setBackgroundResource(R.drawable.btn_list_mode);
			lLayout_singleWord.setVisibility(View.VISIBLE);
			lLayout_list.setVisibility(View.GONE);
			loadSingleWordData();
			isWordList = false;
		}
	}

	/**
	 * Shows the word at page - 1 and does nothing for an empty or null list. Each time a word is
	 * shown, its flag from skipArray is written back to LocalDB. When skipArray is null, the skip
	 * button is hidden.
	 */
	private void loadSingleWordData() {
		if (wordList != null) {
			if (wordList.size() > 0) {
				if (skipArray != null) {
					if (skipArray[page - 1] == 1) {
						btn_skip.setText("取消");
						LocalDB.skipTest(wordList.get(page - 1)
								.getW_word(), User.email, 1);
					} else {
						btn_skip.setText("跳过");
						LocalDB.skipTest(wordList.get(page - 1)
								.getW_word(), User.email, 0);
					}
				}else{
					btn_skip.setVisibility(View.GONE);
				}				
				tv_word.setText(wordList.get(page - 1).getW_word());
				tv_soundmark.setText(wordList.get(page - 1).getW_soundmark());
				String mean_str = wordList.get(page - 1).getW_mean();
				// An empty meaning empties tv_mean; otherwise "#" markers are stripped before display.
				if (!"".equals(mean_str)) {
					mean_str = mean_str.replace("#", "");
					tv_mean.setText(mean_str);
				} else {
					tv_mean.setText("");
				}
				final String example_str = wordList.get(page - 1).getW_example();
				// The page is captured when the lookup starts, so results that arrive after the
				// user has moved on can be recognised and dropped.
				final int examplePage = page;
				// Clears the previous word's examples at once, so they do not stay on screen while
				// the lookup runs or when this word has none.
				lv_exampleSentence.setAdapter(null);
				// Example lookup runs off the UI thread; the result is handed back through message
				// 13 with its page so the ListView is only touched on the main thread, and only for
				// the page still shown.
				new Thread() {
					@Override
					public void run() {
						if (!"".equals(example_str)) {
							// The stored string has its "#" marks removed and is split on "@" into
							// the sentences passed to the lookup. An empty string sends no
							// message, and the list stays cleared.
							String[] eArray = example_str.replace("#",
									"").split("@");
							if (eArray.length > 0) {
								List<Example> exampleList = LocalDB.getSingleWordExampleList(LearnList.this,
										eArray);
								handler.obtainMessage(13, examplePage, 0, exampleList).sendToTarget();
							}
						}
					};
				}.start();
			}
		}
	}

	/**
	 * Created on the main thread, so handleMessage runs there and may touch views.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Message 2 rebuilds the list adapter from wordList and skipList, or shows a loading
			// toast while wordList is still null.
			case 2:
				if (wordList != null) {
					lv_wordList.setAdapter(new UnitListAdapter(LearnList.this,
							wordList, skipList));
				} else {
					Toast.makeText(LearnList.this, "数据加载中...",
							Toast.LENGTH_SHORT).show();
				}
				break;
			case 13:
				if (msg.obj != null && msg.arg1 == page) {
					lv_exampleSentence.setAdapter(new ExampleAdapter(LearnList.this,
							(List<Example>) msg.obj));
				}
				break;
			}
		}
	};

	/**
	 * Volume keys report true so the default key handling does not also run; every other key goes
	 * to the superclass.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The volume keys step the music stream up or down with the volume UI shown.
		AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		boolean handled = true;
		if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)
			audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
					AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
		else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP)
			audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
					AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
		else
			handled = super.onKeyDown(keyCode, event);
		return handled;
	}
}
