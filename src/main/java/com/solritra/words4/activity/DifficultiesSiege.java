/*
 * Lets the user choose a difficulty band (A to E) and a review time (5 to 40 minutes), then starts
 * a test on random words from that band. The difficulty wheel's listener counts the band's words
 * in the local database. The time wheel's listener turns minutes into a word count at 50 seconds
 * per word. Both listeners store their results in shared fields (diffLoc, num_int, wordNum,
 * diff_str), which startSiege reads to check the counts and fetch the word list before launching
 * UnitTest.
 */
package com.solritra.words4.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.mobclick.android.MobclickAgent;
import com.solritra.words4.R;
import com.solritra.words4.operate.LoadingPrepare;
import com.solritra.words4.util.FilePath;
import com.solritra.words4.util.User;
import com.solritra.words4.view.AppTheme;
import com.solritra.words4.view.widget.ArrayWheelAdapter;
import com.solritra.words4.view.widget.OnWheelChangedListener;
import com.solritra.words4.view.widget.WheelView;

import java.io.File;
import java.util.ArrayList;

public class DifficultiesSiege extends Activity implements View.OnClickListener {

	private TextView tv_diff;
	private TextView tv_time;
	private Button btn_start;
	private WheelView wv_diff;
	private WheelView wv_time;
	/**
	 * Entry i is 5*(i+1) minutes, matching case i in addTimeChange.
	 */
	String[] time = { "5分钟", "10分钟", "15分钟", "20分钟", "25分钟", "30分钟", "35分钟", "40分钟" };
	/**
	 * Entry i matches tag i in getNumWord and getWordList and case i in addDiffChange.
	 */
	String[] diff = { "难度A", "难度B", "难度C", "难度D", "难度E" };
	/**
	 * 6 is getWordNum(5), the word count for the first time entry.
	 */
	private int wordNum = 6;// 默认时间、总词数
	private int diffLoc=0;//默认较低难度
	String diff_str="";//难度字符串
	/**
	 * Word count of the currently chosen band; startSiege requires at least 6.
	 */
	int num_int=0;//某难度单词数
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobclickAgent.onError(this);
        setContentView(R.layout.choose_siege);
		getView();
		addDiffChange();
		addTimeChange();
		 // Band A is counted at startup to match the default diffLoc of 0.
		 num_int = getNumWord(0);
         tv_diff.setText("亲，难度  A 说明你做题错误率低于10%，该范围共 "+num_int+" 个单词");
         wordNum=getWordNum(5);
         String time_show = "我们将从难度  A 中抽取 " + wordNum + " 个单词供你复习。我们会根据你的答题情况调整难度。";
         tv_time.setText(time_show);
	}

	private void getView() {
		RelativeLayout llayout = (RelativeLayout) findViewById(R.id.rlayout);
		AppTheme.setBackGround(this,llayout);
		LoadingPrepare.setTitle(this, this, getResources().getString(
				R.string.model2_aporia_atfd));
		wv_diff = (WheelView) findViewById(R.id.wheelview1);
		tv_diff = (TextView) findViewById(R.id.tv_diff);
		tv_time = (TextView) findViewById(R.id.tv_time);
		btn_start = (Button) findViewById(R.id.btn_start);
		btn_start.setOnClickListener(this);

		wv_diff.setVisibleItems(5);
		wv_diff.setCyclic(true);
		wv_diff.setAdapter(new ArrayWheelAdapter<String>(diff));
		wv_time = (WheelView) findViewById(R.id.wheelview2);
		wv_time.setVisibleItems(5);
		wv_time.setCyclic(true);
		wv_time.setAdapter(new ArrayWheelAdapter<String>(time));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_start:
			startSiege();
			break;
		case R.id.btn_return:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * 监听难度的变化
	 */
	private void addDiffChange() {
		// Each case sets the band letter, the error-rate text, diffLoc and the band's word count
		// together, so startSiege sees the count of the band last chosen. wordNum is left
		// unchanged.
		wv_diff.addChangingListener(new OnWheelChangedListener() {

			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				String percent = "";
				switch (newValue) {
				case 0:
					diff_str="A";
					percent = "低于 10%";
					 diffLoc=0;
					 num_int = getNumWord(0);
					break;
				case 1:
					diffLoc=1;
					diff_str="B";
					percent = "低于 25%";
					num_int = getNumWord(1);
					break;
				case 2:
					diffLoc=2;
					diff_str="C";
					percent = "低于40%";
					num_int = getNumWord(2);
					break;
				case 3:
					diffLoc=3;
					diff_str="D";
					percent = "低于 60%";
					num_int = getNumWord(3);
					break;
				case 4:
					diffLoc=4;
					diff_str="E";
					percent = "高于 60%";
					num_int = getNumWord(4);
					break;
				}
				String message_str = "亲，难度  " + diff_str + " 说明你做题错误率"
						+ percent + "，该范围共 "+num_int+" 个单词";
				tv_diff.setText(message_str);
				
				String time_show = "我们将从难度  " + diff_str + " 中抽取 " + wordNum + " 个单词供你复习。我们会根据你的答题情况调整难度。";
				tv_time.setText(time_show);
				
			}
		});
	}
	

	
	/**
	 * 根据难度，计算该难度范围内的单词数。难度区间：
	 * 0 0-1.5 =1 1.5-3 =2 3-5 =3 5-7 =4 7以上
	 */
	private int getNumWord(int tag){
		int result = 0;
		File dbFile = new File(FilePath.DB);
		if (!dbFile.exists()) {
			return result;
		}
		SQLiteDatabase sqLiteDatabase = SQLiteDatabase
				.openOrCreateDatabase(dbFile, null);
		String sql=null;
		switch (tag) {
		case 0:
			sql = "SELECT COUNT(*) FROM WordUserInfo "
					+ "WHERE  w_difficulty>0" + " " + "AND w_difficulty<=1.5"
					+ " AND  w_skip!=1" +" AND u_email=?";
			break;
		case 1:
			sql = "SELECT COUNT(*) FROM WordUserInfo "
					+ "WHERE w_difficulty>1.5" + " "
					+ "AND w_difficulty<=3" + " AND w_skip!=1" +" AND u_email=?";
			break;
		case 2:
			sql = "SELECT COUNT(*) FROM WordUserInfo "
					+ "WHERE w_difficulty>3" + " "
					+ "AND w_difficulty<=5" + " AND w_skip!=1" +" AND u_email=?";
			break;
		case 3:
			sql = "SELECT COUNT(*) FROM WordUserInfo "
					+ "WHERE w_difficulty>5" + " "
					+ "AND w_difficulty<=7" + " AND w_skip!=1" +" AND u_email=?";
			break;
		case 4:
			sql = "SELECT COUNT(*) FROM WordUserInfo "
					+ "WHERE w_difficulty>7" + " "
					 + "AND w_skip!=1"+" AND u_email=?";
			break;

		default:
			break;
		}

		// The email is bound as a query parameter; String.valueOf turns a null email into the text
		// "null".
		Cursor cursor = sqLiteDatabase.rawQuery(sql, new String[] { String.valueOf(User.email) });
		// COUNT(*) yields a single row, so the loop reads one value.
		while (cursor.moveToNext()) {
			result = cursor.getInt(0);
		}
		cursor.close();
		sqLiteDatabase.close();
		return result;
	}

	/**
	 * 监听时间的变化
	 */
	private void addTimeChange() {
		// Changing the time only recomputes wordNum; the band count stays as it was.
		wv_time.addChangingListener(new OnWheelChangedListener() {

			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				switch (newValue) {
				case 0:
					wordNum = getWordNum(5);
					break;
				case 1:
					wordNum = getWordNum(10);
					break;
				case 2:
					wordNum = getWordNum(15);
					break;
				case 3:
					wordNum = getWordNum(20);
					break;
				case 4:
					wordNum = getWordNum(25);
					break;
				case 5:
					wordNum = getWordNum(30);
					break;
				case 6:
					wordNum = getWordNum(35);
					break;
				case 7:
					wordNum = getWordNum(40);
					break;
				}
				String time_show = "我们将从难度  " + diff_str + " 中抽取 " + wordNum + " 个单词供你复习。我们会根据你的答题情况调整难度。";
				tv_time.setText(time_show);
			}
		});
	}

	/**
	 * @param time_min
	 *            几分钟
	 * @return 此时间计划单词数 设定单词数 按照单词平均做题时间50s算
	 */
	private int getWordNum(int time_min) {
		// 整除 (int)时间数*60/50
		int single_time = 50;
		// Integer division drops the remainder: 5 minutes gives 300/50 = 6, 25 gives 1500/50 = 30
		// and 40 gives 2400/50 = 48.
		return (time_min * 60) / single_time;
	}
	
	/**
	 * 开始难度攻城
	 */
	private void startSiege(){
		/*
		 * 1、判断该难度单词数是否足够，判别条件：难度单词数>=总单词数
		 * 2、如果足够，获取该难度值下的单词列表
		 * 3、启动进入Activity
		 */
		if(num_int>=6){
			if(wordNum<=num_int){
				// The fetched list has at most wordNum words drawn from band diffLoc.
				ArrayList<String> wordList = getWordList(diffLoc,wordNum);
				Intent intent = new Intent(this, UnitTest.class);
				// Tag 2 and the word list travel to UnitTest as intent extras.
				intent.putExtra("tag", 2);
				intent.putStringArrayListExtra("wordList", wordList);
				startActivity(intent);
			}else{
				Toast.makeText(this, "当前单词数不够，请重新选择时间。", Toast.LENGTH_LONG).show();
			}
		}else{
			Toast.makeText(this, "当前难度的单词数过少，请重新选择难度。", Toast.LENGTH_LONG).show();
		}
	}
	
	
	/**
	 * @param tag  某难度
	 * @param num  选取单词的数目
	 * 获取给定单词数目，和难度的单词列表
	 */
	private ArrayList<String> getWordList(int tag,int num){
		ArrayList<String> list= new ArrayList<String>();
		File dbFile = new File(FilePath.DB);
		if (!dbFile.exists()) {
			return list;
		}
		SQLiteDatabase sqLiteDatabase = SQLiteDatabase
				.openOrCreateDatabase(dbFile, null);
		String sql=null;
		// The bands are the same as in getNumWord, so the words drawn are the ones counted.
		switch (tag) {
		case 0:
			sql = "SELECT w_word FROM WordUserInfo "
					+ " WHERE w_difficulty>0" + " " + "AND w_difficulty<=1.5" + " "
					+ "AND w_skip!=1" + " AND u_email=?"+ " ORDER BY RANDOM(*) "+" LIMIT " +num;
		
			break;
		case 1:
			sql = "SELECT w_word FROM WordUserInfo "
					+ "WHERE w_difficulty>1.5" + " "
					+ "AND w_difficulty<=3" + " AND w_skip!=1" +" AND u_email=?"+ " ORDER BY RANDOM(*) "+" LIMIT " +num;
			break;
		case 2:
			sql = "SELECT w_word FROM WordUserInfo "
					+ " WHERE w_difficulty>3" + " "
					+ "AND w_difficulty<=5" + " AND w_skip!=1" +" AND u_email=?"+ " ORDER BY RANDOM(*) "+" LIMIT " +num;
			break;
		case 3:
			sql = "SELECT w_word FROM WordUserInfo "
					+ " WHERE  w_difficulty>5" + " "
					+ "AND w_difficulty<=7" + " AND w_skip!=1" +" AND u_email=?"+ " ORDER BY RANDOM(*) "+" LIMIT " +num;
			break;
		case 4:
			sql = "SELECT w_word FROM WordUserInfo "
					+ " WHERE w_difficulty>7" + " "
					 + "AND w_skip!=1"+" AND u_email=?"+ " ORDER BY RANDOM(*) "+" LIMIT " +num;
			break;

		default:
			break;
		}

		// Same email binding as getNumWord, so the fetched words come from the same rows that were
		// counted.
		Cursor cursor = sqLiteDatabase.rawQuery(sql, new String[] { String.valueOf(User.email) });
		while (cursor.moveToNext()) {
			list.add(cursor.getString(0));
		}
		cursor.close();
		sqLiteDatabase.close();
		return list;		
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// The analytics calls mirror those in onPause.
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
