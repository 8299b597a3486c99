/*
 * Scores the spot-check test just taken and shows the percentage with a pass or fail image.
 * showTestResult works on a worker thread, reading the shared UnitTestData question list and the
 * answer map keyed by question index. It posts the score to handler, which updates the views on
 * the main thread. The done button clears the shared question list and sets the unit back to 0
 * before closing.
 */
package com.solritra.words4.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.mobclick.android.MobclickAgent;
import com.solritra.words4.R;
import com.solritra.words4.activity.data.UnitTestData;
import com.solritra.words4.dao.LearnItem;
import com.solritra.words4.operate.LoadingPrepare;
import com.solritra.words4.view.AppTheme;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 已学单元抽查结果
 * 
 *
 */

public class AlreadySelectOver extends Activity implements View.OnClickListener {

	private ImageView iv_img;
	private TextView tv_title;
	private Button btn_review, btn_done;
	/**
	 * Message codes: FALE marks a score under 60 percent, SUCCEED a score of 60 or more.
	 */
	private static final int FALE = 0;
	private static final int SUCCEED = 1;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobclickAgent.onError(this);
		setContentView(R.layout.test_over);
		getView();
		LoadingPrepare.setTitleNoReturn(AlreadySelectOver.this, getResources().getString(R.string.siegeResult));
		showTestResult();

	}

	private void getView() {
		iv_img = (ImageView) findViewById(R.id.iv_img);
		tv_title = (TextView) findViewById(R.id.tv_title_alert);
		btn_review = (Button) findViewById(R.id.btn_review);
		btn_done = (Button) findViewById(R.id.btn_done);

		LinearLayout llayout = (LinearLayout) findViewById(R.id.llayout);
		AppTheme.setBackGround(this, llayout);

		btn_review.setOnClickListener(this);
		btn_done.setOnClickListener(this);
		// The review button is hidden, so onClick handles only the done button.
		btn_review.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_done:
			UnitTestData.learnList = null;
			// Setting unit to 0 is what lets the continue button in ChooseUnit recount the newest
			// open unit next time.
			UnitTestData.unit = 0;
			finish();
			break;
		}
	}

	private void showTestResult() {
		final ProgressDialog pd = new ProgressDialog(this);
		pd.setMessage("正在计算结果...");
		pd.show();
		new Thread() {
			public void run() {
				List<LearnItem> learnList = UnitTestData.learnList;
				Map<String, String> alreadyTest = UnitTestData.alreadyTest;
				List<String> addDiff = new ArrayList<String>();
				int rightCount = 0;
				int count = 0;
				int rightPerent = 0;
				boolean right = false;
				// If either shared structure is null, the dialog is dismissed and no message is
				// sent, so the image and text keep their layout defaults.
				if (learnList != null && alreadyTest != null) {
					count = learnList.size();
					for (int i = 0; i < learnList.size(); i++) {
						right = false;
						// An answer equal to the empty string is only logged: the question still
						// counts in count but never in rightCount.
						if (!"".equals(alreadyTest.get(String.valueOf(i)))) {
							// For types 1 to 3 the answer is parsed as an integer and compared
							// with getRightItem; for type 4 it must equal the word text. Any other
							// type is never counted right.
							switch (learnList.get(i).getType()) {
							case 1:
								if (Integer.valueOf(alreadyTest.get(String.valueOf(i))) == learnList.get(i).getRightItem()) {
									rightCount++;
									right = true;
								}
								break;
							case 2:
								if (Integer.valueOf(alreadyTest.get(String.valueOf(i))) == learnList.get(i).getRightItem()) {
									rightCount++;
									right = true;
								}
								break;
							case 3:
								if (Integer.valueOf(alreadyTest.get(String.valueOf(i))) == learnList.get(i).getRightItem()) {
									rightCount++;
									right = true;
								}
								break;
							case 4:
								if (learnList.get(i).getWord().equals(alreadyTest.get(String.valueOf(i)))) {
									rightCount++;
									right = true;
								}
								break;
							}
							if (!right) {
								addDiff.add(learnList.get(i).getWord());
							}
						} else {
							Log.e("tag", "已学值为值空，类型：" + learnList.get(i).getType());
						}
					}

					// Checking rightCount first also avoids dividing by zero, since an empty list
					// gives count 0 and rightCount 0.
					if (rightCount == 0) {
						rightPerent = 0;
					} else {
						// Integer division rounds down: 7 right out of 12 gives 700 / 12 = 58,
						// which falls below the pass mark of 60.
						rightPerent = rightCount * 100 / count;
					}
					Message message = new Message();
					Bundle bundle = new Bundle();
					bundle.putInt("score", rightPerent);
					if (rightPerent >= 60) {
						message.what = SUCCEED;
					} else {
						message.what = FALE;
					}
					pd.dismiss();
					message.setData(bundle);
					handler.sendMessage(message);
				} else {
					pd.dismiss();
				}
			}
		}.start();
	}

	/**
	 * The handler is built as a field while the activity is created on the main thread, so
	 * handleMessage runs there and may change the views.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case FALE:
				iv_img.setImageResource(R.drawable.icon_lose);
				break;
			case SUCCEED:
				iv_img.setImageResource(R.drawable.icon_succes);
				break;
			}
			tv_title.setText("亲，你本次复习正确率" + msg.getData().getInt("score") + "%。常来抽查已学习的单词，有利于抵抗遗忘哦~");

		}
	};

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this); // 花费时间统计
		StatService.onResume(this); // 访问统计
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		StatService.onPause(this); // 访问统计
	}
}
