/*
 * Lists the sentences the current user has collected, fetched from the server ten at a time.
 * loadData fetches page 1 on a worker thread and hands the outcome to handler, which builds the
 * adapter and, after a full page, adds a footer that loads more on tap. Footer taps fetch the next
 * page and append it to the same list on the main thread. Tapping a row opens SingleSentence with
 * that sentence's fields. The static isRefresh flag makes onRestart start over from page 1.
 */
package com.solritra.words4.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.mobclick.android.MobclickAgent;
import com.solritra.words4.R;
import com.solritra.words4.adapter.CollectSentenceAdatper;
import com.solritra.words4.dao.Sentence;
import com.solritra.words4.net.ParameterRequest;
import com.solritra.words4.operate.LoadingPrepare;
import com.solritra.words4.util.Result;
import com.solritra.words4.util.User;
import com.solritra.words4.view.widget.LoadProgressDialog;

import java.util.List;

/**
 * 我的收藏夹
 * 
 *
 */
public class CollectBox extends Activity {

	/**
	 * Codes for handler: loadData sends NO_DATA, SUCCEED or LINK_NO_DATA, and a footer load that
	 * cannot connect sends LINK_NO_DATA.
	 */
	private static final int NO_DATA = 0;
	private static final int LINK_NO_DATA = 1;
	private static final int SUCCEED = 2;
	private static final int HAS_MORE_DATA = 3;
	private static final int NO_MORE_DATA = 4;

	private ParameterRequest parameterRequest;
	private ListView listview;
	private View view_more;
	private ProgressBar pb_loading;
	/**
	 * page is the 1-based page last requested; count is the page size sent to the server, and it
	 * is also the row count that decides whether a footer is added.
	 */
	private int page = 1, count = 10;
	/**
	 * The adapter and the row clicks use this same list, and later pages are appended to it, so
	 * row positions stay in step with it.
	 */
	List<Sentence> list;
	CollectSentenceAdatper adapter;// 收藏列表的adapter
	public static boolean isRefresh = false;

	View.OnClickListener returnOnClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			CollectBox.this.finish();
		}
	};

	protected void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobclickAgent.onError(this);
		setContentView(R.layout.collect_list);
		getView();
		loadData();
		AddItemOnclik();

	};

	private void getView() {
		listview = (ListView) findViewById(R.id.lv_collect);
		view_more = getLayoutInflater().inflate(R.layout.foot_more_view, null);
		pb_loading = (ProgressBar) view_more.findViewById(R.id.pb_loading);
		LoadingPrepare.setTitle(CollectBox.this, returnOnClick, getResources().getString(R.string.collect_box));
	}

	// 获取用户的收藏夹列表
	private void loadData() {
		parameterRequest = new ParameterRequest(CollectBox.this);

		final LoadProgressDialog progressDialog = new LoadProgressDialog(CollectBox.this);
		progressDialog.show();
		new Thread() {

			public void run() {

				Result result = parameterRequest.myCollect(User.email, String.valueOf(page), String.valueOf(count));
				progressDialog.dismiss();
				Message message = new Message();
				// isLink tells whether the server was reached and isResult_b whether it returned
				// sentences; when the server is not reached, list keeps what it held.
				if (result.isLink()) {
					if (result.isResult_b()) {
						list = result.getSententList();
						message.what = SUCCEED;
					} else {
						message.what = NO_DATA;
						list = null;
					}
				} else {
					message.what = LINK_NO_DATA;
				}
				handler.sendMessage(message);
			};
		}.start();
	}

	private void AddItemOnclik() {
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Row positions index list directly, as no header view is added before the rows.
				Sentence sentence = list.get(position);
				Intent intent = new Intent(CollectBox.this, SingleSentence.class);
				intent.putExtra("id", sentence.getId());
				intent.putExtra("english", sentence.getEnglish());
				intent.putExtra("chinese", sentence.getChinese());
				intent.putExtra("collectNum", sentence.getCollectNum());
				intent.putExtra("imgUrl", sentence.getImage());
				startActivity(intent);
			}
		});
	}

	/*
	 * 加载更多
	 */
	private void addMoreOnclick() {
		view_more.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				pb_loading.setVisibility(View.VISIBLE);
				// The page is advanced before the request and stepped back on connection failure,
				// so a retry asks for the same page again.
				page++;
				new Thread(new Runnable() {
					public void run() {
						final Result result = parameterRequest.myCollect(User.email, String.valueOf(page), String.valueOf(count));
						// 列表和视图只能在主线程中修改
						runOnUiThread(new Runnable() {
							public void run() {
								if (result.isLink()) {
									// An empty or failed page removes the footer, which ends
									// further loading. A connection failure keeps the footer, stops
									// the spinner and steps the page back, so a later tap asks again.
									if (result.isResult_b() && result.getSententList() != null && result.getSententList().size() > 0) {
										list.addAll(result.getSententList());
										adapter.notifyDataSetChanged();
										pb_loading.setVisibility(View.GONE);
									} else {
										listview.removeFooterView(view_more);
									}
								} else {
									page--;
									pb_loading.setVisibility(View.GONE);
									handler.sendEmptyMessage(LINK_NO_DATA);
								}
							}
						});
					};
				}).start();

			}
		});
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case NO_DATA:
				// Rows left from an earlier load go too, as list no longer holds them.
				listview.setAdapter(null);
				Toast.makeText(CollectBox.this, "你还没有收藏句子哦！", Toast.LENGTH_LONG).show();
				break;
			case SUCCEED:
				// A short first page means there is nothing more to load. The footer is added only
				// when exactly count rows came back, and it is added before setAdapter, which
				// older Android releases require for footer views.
				if (list.size() == count) {
					listview.addFooterView(view_more);
				}
				adapter = new CollectSentenceAdatper(CollectBox.this, list);
				listview.setAdapter(adapter);
				// Each successful load sets the footer's click listener again, replacing the
				// earlier one.
				addMoreOnclick();
				break;
			case HAS_MORE_DATA:
				pb_loading.setVisibility(View.GONE);
				break;
			case NO_MORE_DATA:
				view_more.setVisibility(View.GONE);
				break;
			case LINK_NO_DATA:
				Toast.makeText(CollectBox.this, "连接服务器失败", Toast.LENGTH_LONG).show();
				break;
			}

		}
	};

	@Override
	protected void onRestart() {
		super.onRestart();
		// isRefresh is a static flag set elsewhere. When it is set, the footer is removed and the
		// first page is queried again before the flag is cleared.
		if (isRefresh) {
			listview.removeFooterView(view_more);
			page = 1;
			// Removing the footer first keeps a second one from being added when the reload
			// returns a full page.
			loadData();
			AddItemOnclik();
			isRefresh = false;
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
