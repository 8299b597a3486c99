/*
 * Shows one sentence per page fetched from the server and lets the user page back and forth, mark
 * it as a favourite or unmark it, and send a correction. Every network call runs on its own thread
 * and reports back only through the handler, the one place that touches views and the shared
 * fields page, sentence and isCollect. A page load changes page only when a sentence arrives, so a
 * failed or empty load leaves the current page in place. Collect and correction actions do nothing
 * until a sentence has loaded.
 */
package com.solritra.words4.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.solritra.words4.R;
import com.solritra.words4.activity.view.BaseActivity;
import com.solritra.words4.core.AsyncImageLoader;
import com.solritra.words4.core.DesUtils;
import com.solritra.words4.dao.Sentence;
import com.solritra.words4.net.ParameterRequest;
import com.solritra.words4.operate.LoadingPrepare;
import com.solritra.words4.util.AlertMsg;
import com.solritra.words4.util.Result;
import com.solritra.words4.util.UrlPath;
import com.solritra.words4.util.User;

/**
 * 每日E句：一页一句，可前后翻页、收藏、纠错
 */
public class EverydayE extends BaseActivity implements View.OnClickListener {
	/**
	 * 1-based page of the sentence on screen; set only by the handler after a successful load.
	 */
	private int page = 1;
	private Sentence sentence;
	/**
	 * Whether the current sentence is in the user's favourites; taken from the load result and
	 * flipped after each successful collect call.
	 */
	private boolean isCollect = false;
	private ParameterRequest parameterRequest;
	private TextView tv_english, tv_chinese, tv_collectNum;
	private ImageView imgv_img;
	private ProgressBar pb_progress;
	private Button btn_collect;
	private AsyncImageLoader imageLoader = new AsyncImageLoader();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.single_sentence);
		LoadingPrepare.setTitle(this, this, getResources().getString(R.string.everydayE));
		tv_english = (TextView) findViewById(R.id.tv_english);
		tv_chinese = (TextView) findViewById(R.id.tv_chinese);
		tv_collectNum = (TextView) findViewById(R.id.tv_collect_num);
		imgv_img = (ImageView) findViewById(R.id.iv_img);
		pb_progress = (ProgressBar) findViewById(R.id.pb_progress);
		btn_collect = (Button) findViewById(R.id.btn_collect);
		btn_collect.setOnClickListener(this);
		findViewById(R.id.btn_error).setOnClickListener(this);
		findViewById(R.id.btn_last_sentence).setOnClickListener(this);
		findViewById(R.id.btn_next_sentence).setOnClickListener(this);
		parameterRequest = new ParameterRequest(this);
		loadSentence(page);
	}

	/** 在后台读取第newPage页的句子 */
	private void loadSentence(final int newPage) {
		// Shown here and hidden by the handler on a link failure or no data, or once the image
		// callback fires.
		pb_progress.setVisibility(View.VISIBLE);
		new Thread() {
			public void run() {
				Result result = parameterRequest.getSentence(User.email, String.valueOf(newPage));
				// No connection gives LINK_FAILE, a connection with a true result gives
				// SUECCED_DATA, anything else gives NO_DATA.
				Message msg = handler.obtainMessage(!result.isLink() ? AlertMsg.LINK_FAILE
						: result.isResult_b() ? AlertMsg.SUECCED_DATA : AlertMsg.NO_DATA);
				if (result.isResult_b()) {
					// Only the first sentence of the result is used.
					msg.obj = result.getSententList().get(0);
					// Info "1" means the user has already collected this sentence; the handler
					// reads arg2 == 1 as that.
					msg.arg2 = "1".equals(result.getInfo()) ? 1 : 0;
				}
				// The requested page travels with the message, so page is only committed once the
				// load has succeeded.
				msg.arg1 = newPage;
				handler.sendMessage(msg);
			}
		}.start();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_return:
			finish();
			break;
		case R.id.btn_last_sentence:
			// Stops at page 1; there is no upper bound, so moving past the last sentence ends in
			// NO_DATA and page stays where it was.
			if (page > 1) {
				loadSentence(page - 1);
			}
			break;
		case R.id.btn_next_sentence:
			loadSentence(page + 1);
			break;
		case R.id.btn_collect:
			collectSentence();
			break;
		case R.id.btn_error:
			showErrorDialog();
			break;
		}
	}

	// 收藏或取消收藏
	private void collectSentence() {
		if (sentence == null) {
			return;
		}
		// An empty email is taken to mean no one is logged in.
		if ("".equals(User.email)) {
			Toast.makeText(this, "请先登录", Toast.LENGTH_SHORT).show();
			return;
		}
		new Thread() {
			public void run() {
				// Sends the current state, "1" if already collected, and the handler flips
				// isCollect only after a successful reply.
				Result result = parameterRequest.collectSentence(User.email, sentence.getId(), isCollect ? "1" : "0");
				handler.sendEmptyMessage(!result.isLink() ? AlertMsg.LINK_FAILE
						: result.isResult_b() ? AlertMsg.SUECCED_COLLECT : AlertMsg.FAILE_COLLECT);
			}
		}.start();
	}

	// 纠错：输入正确的内容后提交
	private void showErrorDialog() {
		if (sentence == null) {
			return;
		}
		final EditText et_error = new EditText(this);
		new AlertDialog.Builder(this).setTitle("句子纠错").setView(et_error)
				.setPositiveButton("提交", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						final String content = et_error.getText().toString().trim();
						// An empty correction is reported through the handler and nothing is sent.
						if ("".equals(content)) {
							handler.sendEmptyMessage(AlertMsg.EMPTY);
							return;
						}
						new Thread() {
							public void run() {
								Result result = parameterRequest.sentenceError(User.email, sentence.getId(), content);
								handler.sendEmptyMessage(!result.isLink() ? AlertMsg.LINK_FAILE
										: result.isResult_b() ? AlertMsg.SUECCED : AlertMsg.FAILE);
							}
						}.start();
					}
				}).setNegativeButton("取消", null).create().show();
	}

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case AlertMsg.LINK_FAILE:
				pb_progress.setVisibility(View.GONE);
				Toast.makeText(EverydayE.this, "网络连接失败，请重试！", Toast.LENGTH_LONG).show();
				break;
			case AlertMsg.NO_DATA:
				pb_progress.setVisibility(View.GONE);
				Toast.makeText(EverydayE.this, "当前没有数据！", Toast.LENGTH_LONG).show();
				break;
			case AlertMsg.SUECCED_DATA:
				// The new page, sentence and collect state are committed together, only now that
				// the load has succeeded.
				page = msg.arg1;
				sentence = (Sentence) msg.obj;
				isCollect = msg.arg2 == 1;
				btn_collect.setBackgroundResource(isCollect ? R.drawable.star_collect : R.drawable.star_normal);
				tv_english.setText(sentence.getEnglish());
				tv_chinese.setText(sentence.getChinese());
				tv_collectNum.setText("收藏" + sentence.getCollectNum() + "次");
				// Clears the old picture so it is not shown beside the new sentence while the
				// image downloads.
				imgv_img.setImageDrawable(null);
				// The image file is named by the MD5 of the sentence's image value plus ".data",
				// and the loader caches it under that name.
				imageLoader.loadDrawable(UrlPath.url + DesUtils.MD5(sentence.getImage()) + ".data",
						new AsyncImageLoader.ImageCallback() {
							public void imageLoaded(Drawable imageDrawable, String imageUrl) {
								// The progress bar stays up until the image callback arrives, even
								// when the drawable comes back null.
								pb_progress.setVisibility(View.GONE);
								imgv_img.setImageDrawable(imageDrawable);
							}
						});
				break;
			case AlertMsg.SUECCED:
				Toast.makeText(EverydayE.this, "提交成功，感谢您对我们的支持。", Toast.LENGTH_LONG).show();
				break;
			case AlertMsg.FAILE:
				Toast.makeText(EverydayE.this, "纠错失败，请重试。", Toast.LENGTH_LONG).show();
				break;
			case AlertMsg.EMPTY:
				Toast.makeText(EverydayE.this, "请输入纠错内容！", Toast.LENGTH_LONG).show();
				break;
			case AlertMsg.SUECCED_COLLECT:
				isCollect = !isCollect;
				// Adjusts the shown count locally instead of reloading, e.g. 12 becomes 13 on
				// collect and 11 on uncollect; getCollectNum must hold digits or parseInt throws.
				int count = Integer.parseInt(sentence.getCollectNum()) + (isCollect ? 1 : -1);
				sentence.setCollectNum(String.valueOf(count));
				tv_collectNum.setText("收藏" + count + "次");
				btn_collect.setBackgroundResource(isCollect ? R.drawable.star_collect : R.drawable.star_normal);
				Toast.makeText(EverydayE.this, isCollect ? "收藏成功！" : "已取消收藏！", Toast.LENGTH_LONG).show();
				break;
			case AlertMsg.FAILE_COLLECT:
				Toast.makeText(EverydayE.this, "收藏失败，请重试！", Toast.LENGTH_LONG).show();
				break;
			}
		}
	};
}
