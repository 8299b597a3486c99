/*
 * Scores a finished unit test on a background thread, using the shared answers and items in
 * UnitTestData. The result is turned into a percentage and a message code that depends on login, a
 * 60 percent pass mark and the isOpen extra. On a logged-in pass with isOpen the thread records
 * learn statistics and local progress. The handler then shows the result, and for OPEN starts
 * synchroProgress, which uploads the unit completion and records locally whether the upload
 * succeeded. Wrongly answered words are sent to the local difficulty table for logged-in users.
 */
package com.solritra.words4.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mobclick.android.MobclickAgent;
import com.solritra.words4.R;
import com.solritra.words4.activity.data.UnitTestData;
import com.solritra.words4.activity.view.BaseActivity;
import com.solritra.words4.core.Judge;
import com.solritra.words4.core.TimeManage;
import com.solritra.words4.dao.LearnItem;
import com.solritra.words4.db.DBWord;
import com.solritra.words4.db.LocalDB;
import com.solritra.words4.net.ParameterRequest;
import com.solritra.words4.operate.LoadingPrepare;
import com.solritra.words4.util.App;
import com.solritra.words4.util.Result;
import com.solritra.words4.util.User;
import com.solritra.words4.view.AppTheme;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 测试完毕页面
 * 
 */
public class TestOver extends BaseActivity implements android.view.View.OnClickListener {
	private final String tag = "TestOver-->";
	/**
	 * Message codes sent from the scoring thread to the handler; each one picks an image and text.
	 */
	private static final int CLOSE = 0;
	private static final int OPEN = 1;
	private static final int DONT_LOGIN_OPEN = 3;
	private static final int DONT_LOGIN_COLSE = 4;
	private static final int REVIEW = 5;

	private Button btn_review;
	private Button btn_done;
	private ImageView iv_img;
	private TextView tv_title;
	/**
	 * Set from the "isOpen" intent extra, false when absent; only when true can a pass unlock the
	 * next unit.
	 */
	private boolean isOpen = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobclickAgent.onError(this);

		setContentView(R.layout.test_over);
		getView();
		LoadingPrepare.setTitleNoReturn(this,  getResources().getString(R.string.testResult));
		// Must be read before showTestResult starts its thread, which checks isOpen.
		isOpen = getIntent().getBooleanExtra("isOpen", false);
		showTestResult();
	}

	private void getView() {
		iv_img = (ImageView) findViewById(R.id.iv_img);
		tv_title = (TextView) findViewById(R.id.tv_title_alert);
		btn_review = (Button) findViewById(R.id.btn_review);
		btn_done = (Button) findViewById(R.id.btn_done);

		btn_review.setOnClickListener(this);
		btn_done.setOnClickListener(this);
		LinearLayout llayout = (LinearLayout) findViewById(R.id.llayout);
		AppTheme.setBackGround(TestOver.this, llayout);
	}

	private void showTestResult() {
		// The dialog stays up until the thread has finished scoring and dismisses it on both
		// paths.
		final ProgressDialog pd = new ProgressDialog(TestOver.this);
		pd.setMessage("正在计算结果...");
		pd.show();
		new Thread() {
			@Override
			public void run() {
				// Results are read from static fields on UnitTestData, filled by the test screen;
				// if either is null no message is sent and the dialog is only closed.
				List<LearnItem> learnList = UnitTestData.learnList;
				Map<String, String> alreadyTest = UnitTestData.alreadyTest;
				// Collects the words answered wrongly; it stays empty when the shared data is
				// missing.
				List<String> addDiff = new ArrayList<String>();
				if (learnList != null && alreadyTest != null) {

					int rightCount = 0;

					// 测试结果界面加载数据
					int count = learnList.size();

					for (int i = 0; i < learnList.size(); i++) {
						boolean right = false;

						// Empty, "5" or "6" answers are not scored, but they still count in the
						// total, so they lower the percentage without being added to addDiff.
						if (!"".equals(alreadyTest.get(String.valueOf(i)))
								&& !"5".equals(alreadyTest.get(String.valueOf(i)))
								&& !"6".equals(alreadyTest.get(String.valueOf(i)))) {
							// Types 1 to 3 compare the answer, parsed as an integer, with the
							// right option index; type 4 compares the typed word with the item's
							// word. Any other type is never counted right.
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
							// A scored answer that did not match puts the item's word into the
							// difficulty list.
							if (!right) {
								addDiff.add(learnList.get(i).getWord());
							}
						} else {
							Log.w("tag", "已学值为值空，类型：" + learnList.get(i).getType());
						}
					}

					// 计算得分
					int rightPerent = 0;
					
					if (rightCount != 0) {
						// Integer division rounds down, for example 7 right of 9 gives 77; with no
						// right answers the score stays 0, which also covers an empty list without
						// dividing by zero.
						rightPerent = (rightCount * 100) / count;
					}

					Message message = new Message();
					Bundle bundle = new Bundle();
					bundle.putInt("score", rightPerent);
					// Logged-in users get CLOSE, OPEN or REVIEW; others get one of the DONT_LOGIN
					// codes, and nothing is stored for them.
					if (!"".equals(User.email)) {
						if (rightPerent >= 60) {

							if (isOpen) {
								message.what = OPEN;

								// Learned count is rightCount divided by 4, rounded up: 10 right
								// gives 2 remainder 2, so 3.
								int master_int = rightCount / 4;

								int learn_num_int;

								if (rightCount % 4 == 0) {
									learn_num_int = master_int;
								} else {
									learn_num_int = master_int + 1;
								}

								DBWord.LearnStatistics(TestOver.this, User.email, String.valueOf(learn_num_int), 0);

								// 有效闯关数，学习进度

								if (UnitTestData.unit != 0) {
									DBWord.updateLearnProgress(TestOver.this, User.email, UnitTestData.unit + 1);
								}

							} else {
								message.what = REVIEW;

							}
						} else {
							message.what = CLOSE;
						}
					} else {
						if (rightPerent >= 60) {
							message.what = DONT_LOGIN_OPEN;
						} else {
							message.what = DONT_LOGIN_COLSE;
						}

					}

					// The dialog is closed before the message is sent, so it is gone when the
					// handler updates the views.
					pd.dismiss();

					message.setData(bundle);
					handler.sendMessage(message); // 利用Handler将数据发给UIHandler处理
				} else {
					pd.dismiss();
				} // END if

				// Runs after the message is sent and whether or not the shared data existed; with
				// an empty list nothing is written.
				if (User.email != null && !"".equals(User.email)) {
					if (addDiff != null && addDiff.size() > 0) {
						LocalDB.updateDifficulty(addDiff, User.email, 1.0, 0);
					}
				}
			}
		}.start();
	}

	/**
	 * Runs on the UI thread and reads the score the worker put in the message bundle.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			switch (msg.what) {
			case CLOSE:
				iv_img.setImageResource(R.drawable.icon_lose);

				tv_title.setText("呐你，发挥失常了？\n" + "正确率 " + bundle.getInt("score") + "%\n" + "下一关的大门木有打开！\n" + "亲，快抓紧时间复习哦！");
				break;
			case OPEN:
				iv_img.setImageResource(R.drawable.icon_succes);

				tv_title.setText("矮油，你太棒了！\n" + "正确率 " + bundle.getInt("score") + "%\n" + "下一关的大门已经为你打开");

				// Only a logged-in pass with isOpen reaches OPEN, so this is the only path that
				// uploads progress.
				synchroProgress();
				break;
			case DONT_LOGIN_OPEN:
				iv_img.setImageResource(R.drawable.icon_succes);
				tv_title.setText("矮油，你太棒了！\n" +
						"正确率 " + bundle.getInt("score") + "%\n" + "，但是抱歉不能为打下关的大门，请先登录哦！ ");
				break;
			case DONT_LOGIN_COLSE:
				iv_img.setImageResource(R.drawable.icon_lose);
				tv_title.setText("矮油，还需要努力哦！\n" +
						"正确率 " + bundle.getInt("score") + "%\n" + "，登录可以保存存你的学习记录哦！ ");
				break;
			case REVIEW:
				iv_img.setImageResource(R.drawable.icon_succes);
				tv_title.setText("矮油，你太棒了！\n" + "正确率 " + bundle.getInt("score") + "%\n" + "，复习成绩不错哦，加油！ ");
				break;
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_review:
			Intent intent = new Intent(TestOver.this, ReviewTestResult.class);
			startActivity(intent);
			finish();
			break;
		case R.id.btn_done:
			// Clears the shared items and unit so a later test starts fresh; the review path
			// leaves them set.
			UnitTestData.learnList = null;
			UnitTestData.unit = 0;
			finish();
			break;
		}
	}

	/**
	 * 更改学习进度，上传至服务器
	 */
	public void synchroProgress() {
		// Without a network no upload is tried and the completion is stored locally with flag 0.
		if (new Judge(TestOver.this).netStatus()) {
			final ProgressDialog pd = new ProgressDialog(TestOver.this);
			pd.setMessage("数据同步中...");
			pd.show();
			// Read now: 完成 may reset UnitTestData.unit while the upload waits on the network.
			final int unit = UnitTestData.unit;

			new Thread() {

				public void run() {
					ParameterRequest pr = new ParameterRequest(TestOver.this);
					// The unit number sent is one past the unit just tested, together with the
					// current system time.
					Result result = pr.UnitBreach(User.email, App.appCode, String.valueOf(unit + 1), TimeManage.getSysTime());
					pd.dismiss();
					// Flag 1 is stored only when the request connected and the server reported
					// success; any other outcome stores 0.
					if (result.isLink() && result.isResult_b()) {

						// 数据为成功
						LocalDB.doneUnit(User.email, unit + 1, 1);
					} else {
						LocalDB.doneUnit(User.email, unit + 1, 0);
					}

				};

			}.start();
		} else {
			// 网络异常
			LocalDB.doneUnit(User.email, UnitTestData.unit + 1, 0);
		}
	}

}
