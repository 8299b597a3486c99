/*
 * Looks up one word online and shows its dictionary entry. onCreate binds the views and then calls
 * onlineSeachWord, which reads the "word" extra, shows a loading dialog and queries the server on
 * a new thread. That thread stores a found Word in the shared word field and posts a status code
 * to handler, which runs on the main thread and either fills the result area or shows the no-data
 * layout. The pronounce button reads the same field, so it plays nothing until a lookup has
 * succeeded. The volume keys change the media stream volume.
 */
package com.solritra.words4.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.mobclick.android.MobclickAgent;
import com.solritra.words4.R;
import com.solritra.words4.core.MediaManage;
import com.solritra.words4.dao.Word;
import com.solritra.words4.net.ParameterRequest;
import com.solritra.words4.operate.LoadingPrepare;
import com.solritra.words4.util.Result;
import com.solritra.words4.view.widget.LoadProgressDialog;

public class SeachWord extends Activity implements View.OnClickListener {
	private Word word;
	private TextView tv_word;
	private TextView tv_soundmark;
	private TextView tv_mean;
	private FrameLayout frameLayout;
	private LinearLayout llayout_phrase;
	private LinearLayout llayout_example;
	private LinearLayout llayout_homoionym;
	private LinearLayout llayout;
	private Button btn_pronounce;

	/**
	 * Status codes sent from the lookup thread to handler. handleMessage switches on these three
	 * values, so they must stay distinct.
	 */
	private final int LINK_FAILE = 0;
	private final int SUCCEED = 1;
	private final int NO_RESULT = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobclickAgent.onError(this);
		this.setContentView(R.layout.seach_word);
		getView();
		LoadingPrepare.setTitle(this,this, getResources().getString(R.string.seachResult));
		// The lookup must start after getView, because handler writes into the views bound there
		// when the answer arrives.
		onlineSeachWord();
		
	}

	private void getView() {
		tv_word = (TextView) findViewById(R.id.tv_word);
		tv_soundmark = (TextView) findViewById(R.id.tv_soundmark);
		tv_mean = (TextView) findViewById(R.id.tv_mean);
		frameLayout = (FrameLayout) findViewById(R.id.rlayout_result);
		llayout_phrase = (LinearLayout) findViewById(R.id.llayout_phrase);
		llayout_example = (LinearLayout) findViewById(R.id.llayout_example);
		llayout_homoionym = (LinearLayout) findViewById(R.id.llayout_homoionym);
		llayout = (LinearLayout) findViewById(R.id.llayout_no_data);
		btn_pronounce = (Button) findViewById(R.id.btn_pronounce);
		btn_pronounce.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// word stays null until a lookup succeeds, so a tap before then, or after a failed
				// lookup, does nothing.
				if (word != null) {
					MediaManage
							.playerCacheVoice(SeachWord.this, word.getW_word());
				}
			}
		});
		// Phonetic transcriptions are drawn with a font loaded from the app assets under this
		// path.
		Typeface tf = Typeface.createFromAsset(getAssets(), "font/SEGOEUI.TTF");
		tv_soundmark.setTypeface(tf);
	}

	/**
	 * 这个是通过网络进行查单词
	 */
	private void onlineSeachWord() {
		Bundle bundle = getIntent().getExtras();
		// Without extras no request is made and no dialog is shown, so the screen keeps its layout
		// defaults.
		if (null != bundle) {
			final String word_str = bundle.getString("word");
			// 显示加载对话框
			final LoadProgressDialog loading = new LoadProgressDialog(this);
			loading.show();

			// The network call runs off the main thread. The outcome returns through handler
			// because only the main thread may touch the views.
			new Thread() {

				@Override
				public void run() {
					ParameterRequest parameterRequest = new ParameterRequest(
							SeachWord.this);
					Result result = parameterRequest.seachWord(word_str);
					loading.dismiss();
					Message message = new Message();
					Bundle bundle = new Bundle();
					if (result.isLink()) { // 如果连接服务器成功
						if (result.isResult_b()) { // 如果查询到结果
							// The field is set before sendMessage, so handler already sees the new
							// word when it handles SUCCEED.
							word = result.getWord();
							message.what = SUCCEED;
						} else {
							message.what = NO_RESULT;
							bundle.putString("msg", result.getInfo());
						}
					} else { // 连接服务器失败
						message.what = LINK_FAILE;
					}
					handler.sendMessage(message);
				}
			}.start();
		}
	}

	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// A connection failure only shows a toast. The result and no-data layouts keep
			// whatever visibility they had.
			case LINK_FAILE:
				Toast.makeText(SeachWord.this, "连接服务器失败，请重试！",
						Toast.LENGTH_SHORT).show();
				break;

			case SUCCEED:
				frameLayout.setVisibility(View.VISIBLE);
				llayout.setVisibility(View.GONE);

				tv_word.setText(word.getW_word());
				tv_soundmark.setText(word.getW_soundmark());
				// In the meaning text, every '#' is removed and nothing replaces it.
				if (!"".equals(word.getW_mean())) {
					tv_mean.setText(word.getW_mean().replace("#", ""));
				}

				// 显示单词短语
				String phrase = word.getW_phrase();
				TextView tv_phrease = new TextView(SeachWord.this);
				if (!"".equals(phrase)) {
					String phrase_str = "";
					// Phrases are separated by '#'. Inside a phrase, '@' becomes a space. For
					// example, "take off@起飞#look up@查找" becomes "take off 起飞\nlook up 查找\n".
					String[] array = phrase.split("#");
					for (int i = 0; i < array.length; i++) {
						phrase_str += array[i].replace("@", " ") + "\n";
					}
					tv_phrease.setText(phrase_str);
					tv_phrease.setTextColor(getResources().getColor(R.color.balck));
					llayout_phrase.addView(tv_phrease);
				}

				// 显示单词的例句
				String example = word.getW_example();
				if (!"".equals(example)) {
					TextView tv_example = new TextView(SeachWord.this);
					tv_example.setTextColor(getResources().getColor(R.color.balck));
					String example_str = "";
					String[] array = example.split("@");
					for (int i = 0; i < array.length; i++) {
						String[] arr = array[i].split("#");
						example_str += (i + 1) + "." + arr[0] + "\n"
								+ (arr.length > 1 ? arr[1] : "") + "\n";
					}
					tv_example.setText(example_str);
					llayout_example.addView(tv_example);
				}

				// 显示单词的近义词
				if (!"".equals(word.getW_homoionym())) {
					TextView tv_homoionym = new TextView(SeachWord.this);
					tv_homoionym.setTextColor(getResources().getColor(R.color.balck));
					String homoionym_str = word.getW_homoionym().replace("#",
							"  ");
					tv_homoionym.setText(homoionym_str);
					llayout_homoionym.addView(tv_homoionym);
				}

				break;

			case NO_RESULT:
				// Hides the result frame and shows the no-data layout instead.
				frameLayout.setVisibility(View.GONE);
				llayout.setVisibility(View.VISIBLE);
				break;

			}
		}
	};

	/** 按钮点击 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Only the return button is handled, and it closes the screen. Other ids are ignored.
		case R.id.btn_return:
			this.finish();
			break;

		default:
			break;
		}
	}

	/** 让音量控制键控制媒体音量 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// The volume keys adjust STREAM_MUSIC directly, so pronunciation volume changes even when
		// no sound is playing. FLAG_SHOW_UI brings up the system volume slider. Returning true
		// consumes the key.
		AudioManager mAm = (AudioManager) this
				.getSystemService(Context.AUDIO_SERVICE);
		boolean isContinue = true;

		if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
			// 降低音量
			mAm.adjustStreamVolume(AudioManager.STREAM_MUSIC,
					AudioManager.ADJUST_LOWER,
					AudioManager.FLAG_SHOW_UI);
		} else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
			// 提高音量
			mAm.adjustStreamVolume(AudioManager.STREAM_MUSIC,
					AudioManager.ADJUST_RAISE,
					AudioManager.FLAG_SHOW_UI);
		} else {
			// Any other key, such as back, gets the default Activity handling, and that result is
			// returned.
			isContinue = super.onKeyDown(keyCode, event);
		}
		return isContinue;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Both analytics services start a session here and end it in onPause, so the two calls
		// must stay paired.
		MobclickAgent.onResume(this);
		StatService.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		StatService.onPause(this);
	}

}
