/*
 * Runs the app's main screen: a six-cell grid of feature entries built from parallel title and
 * icon arrays, a word-search box, a countdown panel and an options menu. Grid taps and menu items
 * open other screens, and several of them first require a logged-in user (a non-empty User.email)
 * or an available network as reported by Judge. When a user is logged in at creation, a background
 * thread fetches the server's learning progress, raises the local unit if the server's is higher,
 * and then uploads locally unsubmitted unit-pass records. The isExitApp flag is cleared whenever
 * the screen hands off to Login, and onDestroy ends the whole process only while it is still set.
 */
package com.solritra.words4.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.mobclick.android.MobclickAgent;
import com.solritra.words4.R;
import com.solritra.words4.activity.view.BaseActivity;
import com.solritra.words4.core.Judge;
import com.solritra.words4.core.Share;
import com.solritra.words4.core.TimeManage;
import com.solritra.words4.dao.Breach;
import com.solritra.words4.db.DBWord;
import com.solritra.words4.db.LocalDB;
import com.solritra.words4.net.ParameterRequest;
import com.solritra.words4.util.App;
import com.solritra.words4.util.ConstantValues;
import com.solritra.words4.util.Result;
import com.solritra.words4.util.User;
import com.solritra.words4.view.AppTheme;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 主界面图片单词选择类
 */

public class Words extends BaseActivity implements View.OnClickListener{
	private static final String tag = "Words-->";
	private Button btn_seachWord;
	private EditText et_word;
	private Judge judge;
	private LinearLayout llayout;
	private GridView gridview;
	private RelativeLayout rlayout_countDown;
	private Button btn_time1,btn_time2,btn_time3;
	
	/**
	 * Starts true and is set false just before each jump to Login; since onDestroy calls
	 * System.exit(0) only while this is true, clearing it keeps the process, and with it the Login
	 * screen, alive.
	 */
	private boolean isExitApp = true;

	/**
	 * Parallel arrays: index i of each forms grid cell i, and gridViewOnclick dispatches on that
	 * same position, so reordering one array without the other or the switch mislabels entries.
	 */
	private String[] texts = null;
	private Integer[] images =null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobclickAgent.onError(this); 
		setContentView(R.layout.main);
		setTitle();
		// Must run before addCountDown and setAdapter, because both use the view fields it
		// assigns.
		loadingView();
		addCountDown();
		judge = new Judge(this);
		
		texts = new String[] { "单词初记","难点攻城","已学抽查","每日E句","课外娱乐","学习统计"};
		images = new Integer[] { R.drawable.main_icon_01,
						R.drawable.main_icon_02,
						R.drawable.main_icon_03,
						R.drawable.main_icon_04, 
						R.drawable.main_icon_05,
						R.drawable.main_icon_06};

		// Each row map's "imageView" value is bound to R.id.item_img and its "imageTitle" value to
		// R.id.item_title.
		@SuppressWarnings({ "deprecation", "rawtypes" })
		SimpleAdapter simpleAdapter = new SimpleAdapter(this, fillMap(), R.layout.img_item,
				new String[] { "imageView", "imageTitle" }, new int[] { R.id.item_img, R.id.item_title });

		gridview.setAdapter(simpleAdapter);
		
		gridViewOnclick();
		synchroLearnProgress();
	}
	
	/**
	 * 返回含有图片和文字的列表
	 */
	public List<Map<String, Object>> fillMap() {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		// Driven by texts.length, so images needs at least as many entries, or indexing throws;
		// both arrays must already be assigned, as onCreate does before calling this.
		for (int i = 0, j = texts.length; i < j; i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("imageView", images[i]);
			map.put("imageTitle", texts[i]);
			list.add(map);
		}
		return list;
	}
	
	private void setTitle(){
		
		View linear_title  = findViewById(R.id.llayout);
		TextView tv_title = (TextView) linear_title.findViewById(R.id.tv_title);
		tv_title.setText(R.string.app_name);
	}
	private void loadingView(){
		btn_seachWord =(Button) findViewById(R.id.btn_seach_word);
		llayout = (LinearLayout) findViewById(R.id.mainlayout);
		gridview = (GridView) findViewById(R.id.gridview);
		et_word = (EditText) findViewById(R.id.et_word);
		rlayout_countDown = (RelativeLayout) findViewById(R.id.rlayout_count_down);
		btn_time1 = (Button) findViewById(R.id.btn_time1);
		btn_time2 = (Button) findViewById(R.id.btn_time2);
		btn_time3 = (Button) findViewById(R.id.btn_time3);
		
		AppTheme.setBackGround(this, llayout);
		btn_seachWord.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_seach_word:
			// Only the trimmed text is tested for emptiness; the untrimmed text is what gets
			// passed under the "word" key.
			if(!"".equals(et_word.getText().toString().trim())){
				if(judge.netStatus()){
					Bundle bundle = new Bundle();
					bundle.putString("word", et_word.getText().toString());
					Intent intent = new Intent(this, SeachWord.class);
					intent.putExtras(bundle);
					startActivity(intent);
				}else{
					Toast.makeText(this, "当前没有可用网络。", Toast.LENGTH_SHORT).show();
				}
			}else{
				Toast.makeText(this,"请输入查询单词", Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		menu.add(0, ConstantValues.MENU_PERSONAL, 0, R.string.personal).setIcon(R.drawable.menu_icon_my);
		menu.add(0, ConstantValues.MENU_FEEDBACK, 0, R.string.feedback).setIcon(R.drawable.menu_icon_feedback);
		menu.add(0, ConstantValues.MENU_DATA_UPDATE, 0, R.string.dataupdate).setIcon(R.drawable.menu_icon_update);
		menu.add(0, ConstantValues.MENU_SHARE, 0, R.string.share).setIcon(R.drawable.menu_icon_share);
		menu.add(0, ConstantValues.MENU_EXIT, 0, R.string.exit).setIcon(R.drawable.menu_icon_info);
		menu.add(0, ConstantValues.MENU_SETTING, 0, R.string.setting).setIcon(R.drawable.menu_icon_set);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Unknown ids fall to the default case and return false, leaving the item to other
		// handlers.
		boolean isTrue = true;
		Intent intent = null;
		switch (item.getItemId()) {
		case ConstantValues.MENU_PERSONAL:
			if(User.email!=null&&!"".equals(User.email)){
				intent = new Intent(this, MyInfo.class);
				startActivity(intent);
			}else{
				// Cleared because the Login screen is opened from here.
				isExitApp = false;
				intent = new Intent(this, Login.class);	
				startActivity(intent);
			}
			break;
		case ConstantValues.MENU_FEEDBACK:
			if(judge.netStatus()){
				intent = new Intent(this, Feedback.class);
				startActivity(intent);
			}else{
				Toast.makeText(this, "当前网络不可用，请先连接网络。", Toast.LENGTH_SHORT).show();
			}
			break;
		case ConstantValues.MENU_DATA_UPDATE:
			// Only shows a toast; no update request is made.
			Toast.makeText(this, "当前已是最新资源",Toast.LENGTH_SHORT).show();
			break;
		case ConstantValues.MENU_SHARE:
			Share.shareKetangwaiApp(this);
			break;
		case ConstantValues.MENU_EXIT:
			exitDialog();
			break;
		case ConstantValues.MENU_SETTING: //设置
			intent = new Intent(this, Setting.class);
			startActivity(intent);
			break;
		default:
			isTrue = false;
			break;
		}
		return isTrue;
	}
	
	@Override
	protected void onRestart(){
		// Reapplies the theme background so a change made while this screen was stopped, for
		// example in Setting, shows on return.
		AppTheme.setBackGround(this, llayout);
		super.onRestart();
	}
	
	
	
	protected void gridViewOnclick() {
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			// 在gridview的点击事件中，position 表示点击处的位置，view 表示点击处的view
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				
				// Positions follow the order of texts: 0 unit choice, 1 difficult words, 2 review
				// check, 3 daily sentence, 4 entertainment, 5 statistics.
				switch(position){
				case 0:
					Intent intent = new Intent(Words.this,ChooseUnit.class);
					startActivity(intent);				
					break;
				case 1:
					// Same test as isLogin, written inline; on failure this screen also finishes
					// after opening Login.
					if(User.email!=null&&!"".equals(User.email)){
						Intent intent1 = new Intent(Words.this,DifficultiesSiege.class);
						startActivity(intent1);
					}else{
						isExitApp = false;
						Toast.makeText(Words.this, "请先登录！", Toast.LENGTH_SHORT).show();
						Intent intent1 = new Intent(Words.this, Login.class);
						startActivity(intent1);
						finish();
					}
					break;
				case 2:
					if(User.email!=null&&!"".equals(User.email)){
						Intent intent1 = new Intent(Words.this,AlreadySelect.class);
						startActivity(intent1);
					}else{
						isExitApp = false;
						Toast.makeText(Words.this, "请先登录！", Toast.LENGTH_SHORT).show();
						Intent intent1 = new Intent(Words.this, Login.class);
						startActivity(intent1);
						finish();
					}
					break;
				case 3:
					if(judge.netStatus()){
						Intent intent1 = new Intent(Words.this,EverydayE.class);
						startActivity(intent1);
					}else{
						Toast.makeText(Words.this, "当前没有可用网络", Toast.LENGTH_SHORT).show();
					}
					break;
				case 4:
					Intent intent2 = new Intent(Words.this,Play.class);
					startActivity(intent2);
					break;
				case 5:
					if(isLogin()){
						Intent intent5 = new Intent(Words.this,Statistics.class);
						startActivity(intent5);
					}
					break;

				}
			}
		});
	}
	/**
	 * 显示定时情况
	 */
	private void addCountDown(){
		// A negative value hides the panel. Otherwise the number is split into digits
		// right-aligned across the three buttons: 7 sets only btn_time3 to "7"; 42 gives btn_time2
		// "4" and btn_time3 "2"; 305 gives "3", "0", "5". A value of 1000 or more shows the panel
		// without setting any digit.
		int time = TimeManage.getSurplusTime();
		System.out.println(time);
		if(time>=0){
			rlayout_countDown.setVisibility(View.VISIBLE);
			if(time<10){
				btn_time3.setText(String.valueOf(time));
			}else if((time>=10)&&(time<100)){
				String time_str = String.valueOf(time);
				btn_time2.setText(time_str.substring(0, 1));
				btn_time3.setText(time_str.substring(1, 2));
			}else if((time>=100)&&(time<1000)){
				String time_str = String.valueOf(time);
				btn_time1.setText(time_str.substring(0, 1));
				btn_time2.setText(time_str.substring(1, 2));
				btn_time3.setText(time_str.substring(2, 3));
			}
		}else{
			rlayout_countDown.setVisibility(View.GONE);
		}
		
	}
	
	/** 判断是否登录 */
	private boolean isLogin() {
		// Returns true only for a non-empty email; otherwise it shows a toast, clears isExitApp,
		// opens Login, finishes this screen and returns false.
		boolean isTrue = false;
		if ((User.email == null) || "".equals(User.email)) {
			Toast.makeText(this, "请先登录",Toast.LENGTH_SHORT).show();
			isExitApp = false;
			Intent intent = new Intent(this, Login.class);
			startActivity(intent);
			finish();
		} else {
			isTrue = true;
		}
		return isTrue;
	}
	
	/**
	 * 学习进度同步
	 */
	private void synchroLearnProgress(){
		// Skipped entirely when nobody is logged in, so no dialog or request happens then.
		if(User.email!=null && !"".equals(User.email)){
			final ProgressDialog progressDialog = new ProgressDialog(this);
			progressDialog.setMessage("学习进度同步中...");
			progressDialog.show();

			Thread synchroThread = new Thread(){
				// The network request and database work run on this worker thread, off the UI
				// thread.
				public void run() {
					ParameterRequest request = new ParameterRequest(Words.this);
					Result result = request.getLearnProgress(User.email, App.appCode);
					// Dismissed before the result is checked, so the dialog closes on success and
					// on both failure paths.
					progressDialog.dismiss();
					if (result.isLink()) {
						if (result.isResult_b()) {
							// Info is parsed as an integer unit number; progress is only raised,
							// never lowered: server 5 and local 3 stores 5, while server 2 and
							// local 3 leaves 3.
							int server_unit = Integer.valueOf(result.getInfo());
							int local_unit = DBWord.getUnit(Words.this,User.email);
							if(server_unit>local_unit){
								DBWord.updateLearnProgress(Words.this,User.email,server_unit);
							}
							// Pending records are uploaded only after a successful progress fetch,
							// on the same worker thread.
							synchroUnitDone();
						}else{
							Log.e("tag", tag+"得到服务器学习进度失败");
						}
					}else{
						Log.e("tag", tag+"得到服务器学习进度连接失败");
					}
				}
			};
			synchroThread.start();
		}
	}
	
	private void exitDialog() {
		new AlertDialog.Builder(this).setTitle("提示！")
				.setMessage("是否真的要退出？")
				.setPositiveButton("退出",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								// finish leads to onDestroy, where isExitApp decides whether the
								// process is also ended.
								Words.this.finish();
							}
						})
				.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.cancel();
							}
						}).setCancelable(false).create().show();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (isExitApp) {
			System.exit(0);
		}
	}
	
	/**
	 * 提交本地尚未上传的单元闯关记录
	 */
	private void synchroUnitDone(){

		// A null or empty list does nothing. Records are sent one at a time, each through a new
		// ParameterRequest, and only those whose request connected and succeeded are marked
		// submitted, so failed ones remain for the next sync.
		List<Breach> bList = LocalDB.getNoSubmitInfo(this,User.email);
		if(bList!=null&&bList.size()>0){
			for(int i=0;i<bList.size();i++){
				Result result = new  ParameterRequest(this).UnitBreach(User.email,App.appCode,bList.get(i).getV_unit(),bList.get(i).getB_time());
				if(result.isLink() && result.isResult_b()){
					LocalDB.updateSingleSubmitStatus(bList.get(i).getB_id());
				}
			}
		}

	}
}
