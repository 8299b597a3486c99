/*
 * Lets the user tick already-learned units and pick a time limit, then starts a spot-check test.
 * onCreate builds the unit list and the time wheel, and setData fills the list from the unit count
 * stored for the current user. A tap on the begin button reads the unit numbers held in the static
 * map and the wheel position, and turns the minutes into a word count. When the chosen units hold
 * enough words, it sends a random word list to UnitTest and closes this screen.
 */
package com.solritra.words4.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.mobclick.android.MobclickAgent;
import com.solritra.words4.R;
import com.solritra.words4.adapter.CheckUnitAdapter;
import com.solritra.words4.db.DBWord;
import com.solritra.words4.operate.LoadingPrepare;
import com.solritra.words4.util.User;
import com.solritra.words4.view.AppTheme;
import com.solritra.words4.view.widget.ArrayWheelAdapter;
import com.solritra.words4.view.widget.WheelView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 已学单元抽查的界面设计
 * 
 *
 */
public class AlreadySelect extends Activity implements View.OnClickListener {
	private ListView lv;
	private Button btn_begin;
	/**
	 * Each key is parsed as a unit number when the test starts, and values are not read here;
	 * being static, the map is shared by every instance, and nothing in this class clears it.
	 */
	public static Map<String, String> map = new HashMap<String, String>();
	/**
	 * Seconds allowed per word: the test length in seconds divided by this gives the number of
	 * words asked.
	 */
	private static final int singleTime = 50;

	WheelView wv_time;
	/**
	 * Parallel to time: one wheel index picks both the label shown and the minutes used, so both
	 * arrays must keep the same length and order.
	 */
	int[] time_array = { 5, 10, 15, 20, 25, 30, 35 };
	String time[] = { "5分钟", "10分钟", "15分钟", "20分钟", "25分钟", "30分钟", "35分钟" };
	int unit;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobclickAgent.onError(this);
		setContentView(R.layout.select_choose);
		LoadingPrepare.setTitle(this, this, getResources().getString(R.string.model3_already_learn));
		LinearLayout llayout = (LinearLayout) findViewById(R.id.llayout);
		AppTheme.setBackGround(this, llayout);

		lv = (ListView) findViewById(R.id.listview);
		btn_begin = (Button) findViewById(R.id.btn_begin);
		btn_begin.setOnClickListener(this);
		wv_time = (WheelView) findViewById(R.id.wv_time);
		wv_time.setVisibleItems(5);
		wv_time.setCyclic(true);
		wv_time.setAdapter(new ArrayWheelAdapter(time));

		setData();
	}

	private void setData() {
		unit = DBWord.getUnit(AlreadySelect.this, User.email);
		CheckUnitAdapter checkUnitAdapter = new CheckUnitAdapter(AlreadySelect.this, unit);
		lv.setAdapter(checkUnitAdapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_return:
			finish();
			break;
		case R.id.btn_begin:
			this.getUserInputInfo();
			break;
		}

	}

	/*
	 * 获取用户选择的时间和单元 并跳到单元测试界面
	 */
	private void getUserInputInfo() {
		if (map != null && map.size() > 0) {
			List<Integer> list = new ArrayList<Integer>();
			Iterator<Map.Entry<String, String>> iter = map.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry<String, String> entry = iter.next();
				// A key that is not a number makes Integer.valueOf throw here.
				list.add(Integer.valueOf(entry.getKey()));
			}

			int time_int = time_array[wv_time.getCurrentItem()];
			// Example: the 5-minute entry gives 5 * 60 / 50 = 6 words, and the 35-minute entry
			// gives 2100 / 50 = 42.
			int wordNum = time_int * 60 / singleTime;

			// 获取选择单元的单词数量
			int num = DBWord.getMoreUnitNumber(list);
			// The test starts only if the selected units hold at least wordNum words; otherwise a
			// toast asks the user to keep learning.
			if (wordNum <= num) {
				// 从已学单词库中获取随机数量的单词
				ArrayList<String> wordListArray = DBWord.getRandomCount(list, wordNum);

				Intent intent = new Intent(AlreadySelect.this, UnitTest.class);
				intent.putStringArrayListExtra("wordList", wordListArray);
				intent.putExtra("tag", 3);
				startActivity(intent);
				// Finishing here keeps this picker from being returned to after the test.
				finish();
			} else {
				Toast.makeText(AlreadySelect.this, "您词汇量不够哦，努力学习吧。", Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(AlreadySelect.this, "请选择要抽查的单元", Toast.LENGTH_LONG).show();
		}
	}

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
