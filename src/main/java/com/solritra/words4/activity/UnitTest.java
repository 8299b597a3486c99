/*
 * Runs a timed vocabulary quiz over a list of LearnItem questions and asks each one once, in
 * random order. The list comes from the launching Intent and from UnitTestData, LocalDB and
 * DBWord, depending on the "tag" extra. randomStudy picks a question and learn shows it. Each
 * answer path goes through addAlreadyLearn, which records the answer and calls randomStudy again.
 * The runnable fills the progress bar on a delay of test_time per tick, and any message to handler
 * stops it. Once every question has been asked, the answers are left in UnitTestData's static
 * fields and the result screen for the mode is started.
 */
package com.solritra.words4.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.mobclick.android.MobclickAgent;
import com.solritra.words4.R;
import com.solritra.words4.activity.data.UnitTestData;
import com.solritra.words4.core.MediaManage;
import com.solritra.words4.core.SplitWord;
import com.solritra.words4.dao.LearnItem;
import com.solritra.words4.db.DBWord;
import com.solritra.words4.db.LocalDB;
import com.solritra.words4.util.User;
import com.solritra.words4.view.AppTheme;
import com.solritra.words4.view.widget.KeywordsFlow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class UnitTest extends Activity implements OnClickListener {

	private String tag = "UnitTest-->";

	private TextView tv_show, tv_mean, tv_title, tv_num;
	private Button btn_A, btn_B, btn_C, btn_D, btn_return,btn_done,btn_unknow,btn_pronounce,btn_dPlus;
	private EditText et_word;
	private KeywordsFlow keywordsFlow;
	private ProgressBar pb_timeProgress;
	/**
	 * Delay in milliseconds between timer ticks; the bar takes about 100 ticks to fill, so 100
	 * gives roughly 10 s per question, 150 about 15 s and 170 about 17 s.
	 */
	private int test_time = 100;
	private LinearLayout llayout_mode, llayout;
	private RelativeLayout llayout_mode4;

	/**
	 * Holds each question index that has not been asked yet; an asked index is overwritten with
	 * -1.
	 */
	private int[] arr;
	/**
	 * Total number of questions, shown as the denominator of the "asked/total" counter.
	 */
	private int countNum = 0;
	private List<LearnItem> learnList;
	/**
	 * Index into learnList of the question on screen; addAlreadyLearn uses it as the key for the
	 * answer.
	 */
	private int location;
	private String unit;

	/**
	 * Maps a question index, as a string, to the recorded answer: "1" to "4" for the option
	 * buttons, typed text for spelling questions, and "" for unknown, skipped or timed-out
	 * questions.
	 */
	private Map<String, String> alreadyTest;
	private MediaPlayer mediaPlayer;

	private boolean isOpen = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// loadView must run before getDada, which sets tv_title, and getDada must run before
		// randomStudy, which needs learnList and arr.
		super.onCreate(savedInstanceState);
		MobclickAgent.onError(this);
		setContentView(R.layout.unit_test);
		loadView();
		getDada();
		randomStudy();
		AppTheme.setBackGround(this, llayout);
	}

	private void loadView() {
		tv_show = (TextView) findViewById(R.id.tv_show);
		tv_mean = (TextView) findViewById(R.id.tv_mean);
		btn_A = (Button) findViewById(R.id.btnA);
		btn_B = (Button) findViewById(R.id.btnB);
		btn_C = (Button) findViewById(R.id.btnC);
		btn_D = (Button) findViewById(R.id.btnD);
		btn_return = (Button) findViewById(R.id.btn_return);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_num = (TextView) findViewById(R.id.tv_num);
		btn_done = (Button) findViewById(R.id.btn_done);
		btn_unknow = (Button) findViewById(R.id.btn_unknow);
		et_word = (EditText) findViewById(R.id.et_word);
		btn_pronounce = (Button) findViewById(R.id.btn_pro);
		btn_dPlus = (Button) findViewById(R.id.btn_dPlus);
		pb_timeProgress = (ProgressBar) findViewById(R.id.pb_progress);
		llayout_mode4 = (RelativeLayout) findViewById(R.id.llayout_model4);
		llayout_mode = (LinearLayout) findViewById(R.id.llayout_model);
		keywordsFlow = (KeywordsFlow) findViewById(R.id.v_fly);
		keywordsFlow.setDuration(800L);

		llayout = (LinearLayout) findViewById(R.id.llayout);

		btn_A.setOnClickListener(itemOnClick);
		btn_B.setOnClickListener(itemOnClick);
		btn_C.setOnClickListener(itemOnClick);
		btn_D.setOnClickListener(itemOnClick);
		btn_dPlus.setOnClickListener(itemOnClick);
		btn_unknow.setOnClickListener(itemOnClick);
		btn_pronounce.setOnClickListener(this);
		btn_done.setOnClickListener(this);
		btn_return.setOnClickListener(this);

		tv_title.setText(getResources()
				.getString(R.string.unit_learn));
		
		// Each tapped letter piece is appended to the spelling field and then hidden, so a piece
		// can be used only once per question.
		keywordsFlow.setOnItemClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(v instanceof TextView){
					TextView tv_ = (TextView) v;
					String text = et_word.getText().toString();
					text += tv_.getText().toString();
					et_word.setText(text);
					tv_.setVisibility(View.GONE);
				}
			}
		});
		
		// This listener replaces the one set on btn_pronounce above. It plays the word that learn
		// stored in the button's tag.
		btn_pronounce.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Button b = (Button) v;
				MediaManage.playerVoice(UnitTest.this, mediaPlayer,
						String.valueOf(b.getTag()));
			}
		});
	}

	/**
	 * typeTag is the raw "tag" extra; tagType keeps the same mode (1 unit, 2 difficult words, 3
	 * spot check) for choosing the result screen.
	 */
	int typeTag;
	private int tagType;

	private void getDada() {
		Intent intent = getIntent();
		typeTag = intent.getIntExtra("tag", 0);
		switch (typeTag) {
		case 1:
			tv_title.setText("单元闯关");
			tagType = 1;
			isOpen = getIntent().getBooleanExtra("isOpen", false);
			// Unit mode reads skip flags for the unit from LocalDB. The word and meaning lists
			// come from the Intent.
			unit = String.valueOf(UnitTestData.unit);
			// 获得单词表和意思列表
			List<String> wordList = getIntent().getStringArrayListExtra(
					"wordList");
			List<String> meanList = getIntent().getStringArrayListExtra(
					"meanList");
			// 获得跳过信息
			List<Integer> skipList = LocalDB.getSingleUnitSkipInfo(User.email,
					Integer.valueOf(unit));
			// 初始化learnList
			learnList = UnitTestData.getAllItemStudy(wordList, meanList,
					skipList);
			break;
		case 2:
			tv_title.setText("难点攻城");
			tagType = 2;
			// 获得单词表和意思列表
			List<String> diffWordList = getIntent().getStringArrayListExtra(
					"wordList");
			// The other two modes mark no word as skipped, using one 0 for each word, and look up
			// the meanings from DBWord.
			List<Integer> diffSkipList = new ArrayList<Integer>();
			for (int i = 0; i < diffWordList.size(); i++) {
				diffSkipList.add(0);
			}
			List<String> diffMeanList = DBWord.getMeanList(diffWordList);
			learnList = UnitTestData.getAllItemStudy(diffWordList,
					diffMeanList, diffSkipList);
			break;
		case 3:
			tv_title.setText("已学抽查");
			tagType = 3;
			List<String> selectList = getIntent().getStringArrayListExtra(
					"wordList");
			List<Integer> sSkipList = new ArrayList<Integer>();
			for (int i = 0; i < selectList.size(); i++) {
				sSkipList.add(0);
			}
			List<String> selectMeanList = DBWord.getMeanList(selectList);
			learnList = UnitTestData.getAllItemStudy(selectList,
					selectMeanList, sSkipList);
			break;
		}
		// For three questions, arr starts as {0, 1, 2}.
		if (learnList != null && learnList.size() > 0) {
			arr = new int[learnList.size()];
			for (int i = 0; i < learnList.size(); i++)
				arr[i] = i;
			alreadyTest = new HashMap<String, String>();
		}
		countNum = learnList.size();
	}

	/**
	 * Passes each split piece of the word to the view in array order.
	 */
	private static void feedKeywordsFlow(KeywordsFlow keywordsFlow,
			String[] arr) {
		for (int i = 0; i < arr.length; i++) {
			keywordsFlow.feedKeyword(arr[i]);
		}
	}

	/**
	 * Every answer button records its answer the same way. The pick itself is decided by the
	 * result screen, which reads alreadyTest.
	 */
	OnClickListener itemOnClick = new OnClickListener() {

		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			case R.id.btn_return:
				handler.sendEmptyMessage(1);
				finish();
				break;
			case R.id.btnA:
				addAlreadyLearn("1");
				break;
			case R.id.btnB:
				addAlreadyLearn("2");
				break;
			case R.id.btnC:
				addAlreadyLearn("3");
				break;
			case R.id.btnD:
				addAlreadyLearn("4");
				break;
			case R.id.btn_dPlus:
				// The two buttons are handled alike: each records an empty answer.
				addAlreadyLearn("");
				break;
			case R.id.btn_unknow:
				addAlreadyLearn("");
				break;
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_return:
			handler.sendEmptyMessage(1);
			finish();
			break;
		case R.id.btn_done:
			// The typed spelling is recorded as the answer, and the field is cleared for the next
			// question.
			addAlreadyLearn(et_word.getText().toString());
			et_word.setText("");
			break;
		}
	}

	/**
	 * Counts the questions shown so far; it is also the numerator in tv_num.
	 */
	int LearnNum = 0;

	private void randomStudy() {
		if (learnList != null) {
			// When LearnNum reaches the list size, every index has been asked.
			if (LearnNum != learnList.size()) {
				Random random = new Random();
				location = random.nextInt(learnList.size());
				boolean isLearn = true;

				// 随机选取一个尚未测试过的题目
				while (isLearn) {
					// Draws again until the index is still in arr. For example, with arr {0, -1,
					// 2}, a draw of 1 is rejected and another draw is made.
					for (int i = 0; i < arr.length; i++) {
						if (arr[i] == location) {
							isLearn = false;
						}
					}

					if (isLearn) {
						location = random.nextInt(learnList.size());
					}
				}

				Log.i("tag", tag + "location:" + location);

				// Marks the index as asked so it is never drawn again.
				arr[location] = -1;

				LearnNum++;
				// Resetting progress_int to 0 makes learnProgress, called from learn, restart the
				// timer instead of stopping it.
				progress_int = 0;
				pb_timeProgress.setProgress(0);
				learn(learnList, location);
			} else {
				// Stops the timer before leaving the screen.
				handler.removeCallbacks(runnable);
				goToNextActivity();
			}
		} else {
			Log.e("Tag", "学习列表为null");
		}
	}

	private void goToNextActivity() {
		Intent intent = null;
		// The results are handed over through static fields, not Intent extras. The next screen
		// reads learnList and alreadyTest from there.
		UnitTestData.learnList = learnList;
		UnitTestData.alreadyTest = alreadyTest;
		switch (tagType) {
		case 1:
			// Only unit mode passes isOpen on to its result screen.
			intent = new Intent(UnitTest.this, TestOver.class);
			intent.putExtra("isOpen", isOpen);
			break;
		case 2:
			intent = new Intent(UnitTest.this, DiffOver.class);
			break;
		case 3:
			intent = new Intent(UnitTest.this, AlreadySelectOver.class);
			break;
		}
		handler.sendEmptyMessage(1);
		startActivity(intent);
		finish();
	}

	private void learn(List<LearnItem> Llist, int location) {
		// LearnNum has already been increased, so the first question shows "1/total".
		tv_num.setText(LearnNum + "/" + countNum);
		btn_pronounce.setTag(Llist.get(location).getWord());
		// Question types: 1 shows the word and offers meanings, 2 shows the meaning, 3 hides the
		// text and plays the word's audio, and 4 is spelling from letter pieces.
		switch (Llist.get(location).getType()) {
		case 1:
			test_time = 100;
			btn_pronounce.setVisibility(View.GONE);
			llayout_mode4.setVisibility(View.GONE);
			llayout_mode.setVisibility(View.VISIBLE);
			tv_show.setVisibility(View.VISIBLE);
			tv_show.setText(Llist.get(location).getWord());
			btn_A.setText(Llist.get(location).getItemA());
			btn_B.setText(Llist.get(location).getItemB());
			btn_C.setText(Llist.get(location).getItemC());
			btn_D.setText(Llist.get(location).getItemD());
			learnProgress();
			break;
		case 2:
			test_time = 100;
			btn_pronounce.setVisibility(View.GONE);
			llayout_mode4.setVisibility(View.GONE);
			llayout_mode.setVisibility(View.VISIBLE);
			tv_show.setVisibility(View.VISIBLE);
			tv_show.setText(Llist.get(location).getMean());
			btn_A.setText(Llist.get(location).getItemA());
			btn_B.setText(Llist.get(location).getItemB());
			btn_C.setText(Llist.get(location).getItemC());
			btn_D.setText(Llist.get(location).getItemD());
			learnProgress();
			break;
		case 3:
			// Listening questions get a longer tick (about 15 s in all). The word is still put
			// into tv_show, which stays hidden.
			test_time = 150;
			btn_pronounce.setVisibility(View.VISIBLE);
			llayout_mode.setVisibility(View.VISIBLE);
			llayout_mode4.setVisibility(View.GONE);
			tv_show.setVisibility(View.GONE);
			tv_show.setText(Llist.get(location).getWord());
			btn_A.setText(Llist.get(location).getItemA());
			btn_B.setText(Llist.get(location).getItemB());
			btn_C.setText(Llist.get(location).getItemC());
			btn_D.setText(Llist.get(location).getItemD());
			// Audio is played only for a word that is not empty.
			if (!"".equals(Llist.get(location).getWord())) {
				MediaManage.playerVoice(UnitTest.this, mediaPlayer, Llist
						.get(location).getWord());
			}
			learnProgress();
			break;
		// Spelling questions set no time here; selectWord sets it from the number of pieces and
		// starts the timer.
		case 4:
			llayout_mode.setVisibility(View.GONE);
			llayout_mode4.setVisibility(View.VISIBLE);
			et_word.setText("");
			tv_mean.setText(Llist.get(location).getMean());
			selectWord(Llist.get(location).getWord());
			break;
		}
	}

	private void addAlreadyLearn(String selectWord) {
		Log.i("tag", tag + "selectWord:" + selectWord);
		// A later answer for the same index would overwrite the earlier one, since the index is
		// the key.
		alreadyTest.put(String.valueOf(location), selectWord);
		randomStudy();
	}

	private void selectWord(String word) {
		if (word != null && !"".equals(word)) {
			SplitWord splitWord = new SplitWord();
			String[] warr = splitWord.splitWord(word);
			if (warr != null && warr.length > 0) {
				// Six or seven pieces get 150 ms ticks and eight or nine get 170 ms. With five or
				// fewer, test_time keeps the value left by the previous question.
				if(warr.length>5 && warr.length < 8){
					test_time = 150;
				}
				if(warr.length>=8 && warr.length < 10){
					test_time = 170;
				}
				learnProgress();
				keywordsFlow.rubKeywords();
				UnitTest.feedKeywordsFlow(keywordsFlow, warr);
				keywordsFlow.go2Show(1);
			} else {
				Log.e("Tag", "UnitTest-->接拼单词结果为空,单词为：" + word);
			}
		}
	}

	int progress_int;
	/**
	 * Any message stops the timer; the code sends what = 1 for this. The runnable is removed only
	 * when the message is handled on the main thread.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			handler.removeCallbacks(runnable);
		}
	};
	Runnable runnable = new Runnable() {

		@Override
		public void run() {
			// Each tick advances the bar by one from its current value. Because of this, a timer
			// restarted after onPause continues where it stopped.
			progress_int = pb_timeProgress.getProgress() + 1;
			// On the tick after the bar is full, the timeout dialog appears. The stop message is
			// queued before the postDelayed below, so the tick posted next is removed before it
			// can run.
			if (progress_int > 100) {
				showExitGameAlert();
				handler.sendEmptyMessage(1);
			}
			pb_timeProgress.setProgress(progress_int);
			// Reschedules itself, so only removeCallbacks ends the chain.
			handler.postDelayed(runnable, test_time);
		}
	};

	private void learnProgress() {
		// Starts a new timer only for a fresh question, when progress_int is 0. Removing first
		// keeps just one tick chain running.
		if (progress_int == 0) {
			handler.removeCallbacks(runnable);
			handler.post(runnable);
		} else {
			handler.sendEmptyMessage(1);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean bReturn = true;

		// The first back press stops the timer. The key then falls through to super, which handles
		// back as usual.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			handler.sendEmptyMessage(1);
		}

		AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

		// Volume keys change the music stream, which the quiz audio plays on, and the event is
		// consumed by returning true.
		if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
			audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
					AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
		} else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
			audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
					AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
		} else {
			bReturn = super.onKeyDown(keyCode, event);
		}
		return bReturn;
	}

	private void showExitGameAlert() {
		// The dialog cannot be cancelled, so the user must choose to continue or to leave.
		final AlertDialog dlg = new AlertDialog.Builder(UnitTest.this)
				.setCancelable(false).create();
		dlg.show();
		Window window = dlg.getWindow();
		// 设置窗口的内容页面,timeout_dialog.xml文件中定义view内容
		window.setContentView(R.layout.timeout_dialog);
		// 为继续按钮添加事件,跳到下一题

		Button ok = (Button) window.findViewById(R.id.btn_continue);
		// Continue records the timed-out question with an empty answer and moves to the next one,
		// which restarts the timer.
		ok.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				dlg.cancel();
				addAlreadyLearn("");
			}
		});

		Button cancel = (Button) window.findViewById(R.id.btn_return);
		// Return closes the dialog and leaves the quiz without showing results.
		cancel.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// 关闭alert对话框架
				dlg.cancel();
				finish();
			}
		});

	}
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		StatService.onResume(this);
		// The question timer goes on where onPause stopped it, unless the question already timed out.
		if (progress_int <= 100) {
			// onResume also runs after onCreate, which has already started the timer. Removing
			// first prevents two tick chains from running at once.
			handler.removeCallbacks(runnable);
			handler.post(runnable);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		StatService.onPause(this);
		// Stops ticking while the screen is in the background. The bar keeps its value for
		// onResume.
		handler.removeCallbacks(runnable);
	}
}
