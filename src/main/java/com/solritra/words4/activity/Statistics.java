/*
 * Draws a line chart of the signed-in user's running word total and adds it to the screen's
 * layout. Daily counts come from the local database and are summed into cumulative values. The
 * last, largest total picks a step size for six y-axis labels, with the first label left blank.
 * With no data only a toast is shown.
 */
package com.solritra.words4.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.mobclick.android.MobclickAgent;
import com.solritra.words4.R;
import com.solritra.words4.activity.view.BaseActivity;
import com.solritra.words4.core.SysInfo;
import com.solritra.words4.core.TimeManage;
import com.solritra.words4.db.DBWord;
import com.solritra.words4.operate.LoadingPrepare;
import com.solritra.words4.util.User;
import com.solritra.words4.view.widget.ChartView;

import java.util.List;

/**
 * 学习页面-》统计
 * 
 */
public class Statistics extends BaseActivity implements android.view.View.OnClickListener {
	private LinearLayout layout_statistics;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		MobclickAgent.onError(this);
		setContentView(R.layout.statistics);
		
		layout_statistics = (LinearLayout) findViewById(R.id.layout_statistics);

		LoadingPrepare.setTitle(this, this, getResources().getString(R.string.model6_learn_statistics));
		loadingData();
	}
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_return:
			finish();
			break;
		}
	}

	private void loadingData() {
		ChartView cv = new ChartView(this);
		
		// One entry per day; the loop below treats them in list order as consecutive days.
		List<Integer> numList = DBWord.getStisticsNumList(this, User.email);
		
		// A null or empty list means no chart is built and only the hint toast appears.
		if(numList != null&& numList.size() >0){
			String[] dataArray =  new String[numList.size()];
			
			int totalNum = 0;
			
			// 逐日累加得到单词总量
			for(int i = 0; i < numList.size(); i++){
				// Each slot holds the sum so far, for example counts 3, 5, 2 become "3", "8",
				// "10".
				totalNum += numList.get(i);
				dataArray[i] = String.valueOf(totalNum);
			}
			
			// The last running total is the largest, since counts are summed, so it alone sets the
			// axis: a total of 10 gives labels "", "10", "20", "30", "40", "50".
			cv.SetInfo(TimeManage.getXShowDateList(), getYLable(Integer.valueOf(dataArray[dataArray.length-1])), dataArray, "近30日单词总量变化趋势",
					SysInfo.getPhoneWith(this), SysInfo.getPhoneHeight(this));
			

			layout_statistics.addView(cv);
			
		}else{
			Toast.makeText(this, "你学习时间还不够，抓紧学习哦！", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * The step sizes are picked so five steps cover the value, for example 240 uses step 50,
	 * giving a top of 250, and 9000 uses step 2000, giving a top of 10000.
	 */
	private String[] getYLable(int value){
		String arr[];
		if(value<=50){
			arr = setLable(10);
		}else if(value<=250){
			arr = setLable(50);
		}else if(value<=500){
			arr = setLable(100);
		}else if(value<=1000){
		    arr = setLable(200);
		}else if(value<=2000){
		    arr = setLable(400);
		}else if(value<=4000){
		    arr = setLable(800);
		}else if(value<=8000){
		    arr = setLable(1600);
		}else{
			// Every value above 8000 uses this step, so the top label stays 10000.
			arr =setLable(2000);
		}
		return arr;
	}
	
	/**
	 * Builds six labels, a blank one for the origin and then value times 1 to 5; for value 200
	 * that is "", "200", "400", "600", "800", "1000".
	 */
	private String[] setLable(int value){
		String []arr = new String[6];
		arr[0] = "";
		for(int i=1; i<6; i++){
			arr[i] = String.valueOf(value*i);
		}
		return arr;
	}

}
