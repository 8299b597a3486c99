/*
 * Shows the result screen after a siege test and turns its answers into difficulty updates. It
 * scores each item in the shared UnitTestData lists, shows a success or lose icon at a 60%
 * threshold, and sends the right and wrong words to LocalDB.updateDifficulty in two batches. The
 * review button opens ReviewTestResult and leaves the shared data in place. The done button clears
 * that data before closing.
 */
package com.solritra.words4.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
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
import com.solritra.words4.db.LocalDB;
import com.solritra.words4.operate.LoadingPrepare;
import com.solritra.words4.util.User;
import com.solritra.words4.view.AppTheme;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DiffOver extends Activity implements View.OnClickListener{
	private Button btn_review;
	private Button btn_done;
	private ImageView iv_img;
	private TextView tv_title;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobclickAgent.onError(this);
        setContentView(R.layout.test_over);
		// getView must run before updateDiff, because updateDiff writes the result icon into
		// iv_img.
		getView();
		LoadingPrepare.setTitleNoReturn(this, getResources().getString(
				R.string.siegeResult));
		tv_title.setText("这一回你是勇士呢，还是壮士？点击回顾可查看攻城战绩");
        updateDiff();	
	}
	
	private void getView(){
		iv_img = (ImageView) findViewById(R.id.iv_img);
		tv_title = (TextView) findViewById(R.id.tv_title_alert);
		btn_review = (Button) findViewById(R.id.btn_review);
		btn_done = (Button) findViewById(R.id.btn_done);
        LinearLayout llayout  = (LinearLayout) findViewById(R.id.llayout);
        AppTheme.setBackGround(this,llayout);
		btn_review.setOnClickListener(this);
		btn_done.setOnClickListener(this);
	}
	
	/**
	 * Walks learnList by index and looks up each answer in alreadyTest under the index as a string
	 * key ("0", "1", ...). Each word goes into either the right list or the wrong list.
	 */
	private void updateDiff(){
		List<String> rightWordList = new ArrayList<String>();
		List<String> worngWordList = new ArrayList<String>();
		List<LearnItem> learnList = UnitTestData.learnList;
		Map<String, String> alreadyTest = UnitTestData.alreadyTest;
		// Without the shared test data, neither list is filled, no icon is set and no difficulty
		// changes.
		if (learnList == null|| alreadyTest == null)
			return;
		int count = learnList.size();
		// 正确数目
		int rightCount=0;
		for (int i = 0; i < learnList.size(); i++) {
			boolean right = false;
			// An empty stored answer leaves right false, so the word is logged and counted as
			// wrong.
			if ("".equals(alreadyTest.get(String.valueOf(i)))) {//已学为值空
				Log.e("tag", "已学值为值空，类型：" + learnList.get(i).getType());
			} else {
				// Types 1 to 3 store the chosen option number as text and compare it with
				// getRightItem. Type 4 compares the typed text with the word exactly, case
				// included.
				switch (learnList.get(i).getType()) {
				case 1:
					if (Integer.valueOf(alreadyTest.get(String.valueOf(i))).intValue() == learnList
							.get(i).getRightItem()) {
						rightCount++;
						right=true;
					}
					break;
				case 2:
					if (Integer.valueOf(alreadyTest.get(String.valueOf(i))).intValue() == learnList
					.get(i).getRightItem()) {	
						rightCount++;
						right=true;
					}
					break;
				case 3:
					if (Integer.valueOf(alreadyTest.get(String.valueOf(i))).intValue() == learnList
					.get(i).getRightItem()) {
						rightCount++;
						right=true;
					}
					break;
				case 4://类型：填空
					if (learnList.get(i).getWord().equals(alreadyTest.get(String.valueOf(i)))) {
						rightCount++;
						right=true;
					}
					break;
				}
			}
			// The percentage is recomputed on every pass from the running count over the full
			// total, so the icon set on the last pass reflects the whole test. For example, 7
			// right of 10 gives 700/10 = 70 and the success icon, while 5 of 9 gives 500/9 = 55
			// and the lose icon.
			int rightPerent = 0;
			if (rightCount != 0)
				rightPerent = (rightCount * 100) / count;
			if (rightPerent >= 60)
				iv_img.setImageResource(R.drawable.icon_succes);
			else
				iv_img.setImageResource(R.drawable.icon_lose);
			if(!right){
				worngWordList.add(learnList.get(i).getWord());
			}else{
				rightWordList.add(learnList.get(i).getWord());
			}
			
		}
		
		// Each list is sent in one call with step 0.25; the last argument is 1 for correct words
		// and 0 for wrong ones.
		if(rightWordList!=null&&rightWordList.size()>0)
			LocalDB.updateDifficulty(rightWordList, User.email, 0.25, 1);
		if(worngWordList!=null&&worngWordList.size()>0)
			LocalDB.updateDifficulty(worngWordList, User.email, 0.25, 0);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_review:
			Intent review = new Intent(DiffOver.this,
					ReviewTestResult.class);
			startActivity(review);
			finish();
			break;
		case R.id.btn_done:
			// Only the done path clears the shared test state.
			UnitTestData.learnList = null;
			UnitTestData.unit = 0;
			
			this.finish();
			break;
		default:
			break;
	}
		
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Analytics sessions from both services are paired across onResume and onPause.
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
