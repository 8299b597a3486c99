/*
 * Shows one sentence, its translation, how often it was collected and a picture, all taken from
 * the launching intent's extras, and lets the user collect or uncollect it. The picture is read
 * from a cache file named by the MD5 of its URL plus ".data", or fetched asynchronously from
 * UrlPath.url plus that name when no such file exists. A collect click runs the server request on
 * a background thread, which reports back through the handler by message code. The handler shows a
 * toast, swaps the star icon and flips isCollect.
 */
package com.solritra.words4.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.mobclick.android.MobclickAgent;
import com.solritra.words4.R;
import com.solritra.words4.core.AsyncImageLoader;
import com.solritra.words4.core.DesUtils;
import com.solritra.words4.net.ParameterRequest;
import com.solritra.words4.operate.LoadingPrepare;
import com.solritra.words4.util.AlertMsg;
import com.solritra.words4.util.FilePath;
import com.solritra.words4.util.Result;
import com.solritra.words4.util.UrlPath;
import com.solritra.words4.util.User;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * 单句查看
 * 
 */
public class SingleSentence extends Activity implements View.OnClickListener {
	private static int page = 1;
	ParameterRequest parameterRequest;
	Intent intent;
	private Button btn_error;
	private Button btn_collect;
	private Button btn_last;
	private Button btn_next;
	private ProgressBar pb_progress;
	private ImageView imgv_img;

	private TextView tv_english;
	private TextView tv_chinese;

	private TextView tv_collectNum;

	/**
	 * Read on the worker thread to choose the request flag, but changed only by the handler on the
	 * UI thread; its starting value true matches the star_collect icon set in setView.
	 */
	private boolean isCollect = true;
	/**
	 * Local message code whose handler case hides the progress bar.
	 */
	private final int IMG_GONE = 20;
	private AsyncImageLoader imageLoader = new AsyncImageLoader();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		MobclickAgent.onError(this);
		setContentView(R.layout.single_sentence);

		// setView must run first, because getData writes the intent values into the views it looks
		// up; parameterRequest must exist before a collect click can reach collectSentence.
		setView();
		parameterRequest = new ParameterRequest(this);

		getData();
	}

	private void setView() {
		btn_error = (Button) findViewById(R.id.btn_error);
		btn_collect = (Button) findViewById(R.id.btn_collect);
		btn_last = (Button) findViewById(R.id.btn_last_sentence);
		btn_next = (Button) findViewById(R.id.btn_next_sentence);
		tv_english = (TextView) findViewById(R.id.tv_english);
		tv_chinese = (TextView) findViewById(R.id.tv_chinese);
		tv_collectNum = (TextView) findViewById(R.id.tv_collect_num);
		imgv_img = (ImageView) findViewById(R.id.iv_img);
		pb_progress = (ProgressBar) findViewById(R.id.pb_progress);
		LinearLayout layout_botom = (LinearLayout) findViewById(R.id.layout_botom);
		// The bottom bar stays hidden on this screen; only the collect star is shown in its place.
		layout_botom.setVisibility(View.GONE);
		
		btn_collect.setVisibility(View.VISIBLE);
		btn_collect.setBackgroundResource(R.drawable.star_collect);
		LoadingPrepare.setTitle(this, this, getResources().getString(R.string.sentenceDetail));
		btn_error.setOnClickListener(this);
		btn_collect.setOnClickListener(this);
		btn_last.setOnClickListener(this);
		btn_next.setOnClickListener(this);
	}

	private void getData() {
		intent = getIntent();
		String english = intent.getStringExtra("english");
		String chinese = intent.getStringExtra("chinese");
		String collectNum = intent.getStringExtra("collectNum");
		String imgUrl = intent.getStringExtra("imgUrl");

		tv_english.setText(english);
		tv_chinese.setText(chinese);
		tv_collectNum.setText("收藏" + collectNum + "次");

		// The cache file name depends only on the image URL, so the same URL always maps to the
		// same file under FilePath.CACHE.
		String localImageName = DesUtils.MD5(imgUrl) + ".data";
		
		File file = new File(FilePath.CACHE + localImageName);
		// A cached file is decoded straight away on the UI thread; only a cache miss goes to the
		// network.
		if(file.exists()){
			try {
				FileInputStream fis = new FileInputStream(file);
				Bitmap bitmap = BitmapFactory.decodeStream(fis);
				fis.close();
				imgv_img.setImageBitmap(bitmap);
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			// Only the file name is passed on; setViewImage puts UrlPath.url in front of it to
			// form the download address.
			setViewImage(imgv_img, localImageName);
		}
	}
	
	/**
	 * 
	 * @param v 需要进行加载的视图
	 * @param url 图片文件名
	 */
	public void setViewImage(final ImageView v, final String url) {
		// The callback can arrive after the view already shows something; it only replaces the
		// image, it never clears it.
		imageLoader.loadDrawable(UrlPath.url + url,
				new AsyncImageLoader.ImageCallback() {
					public void imageLoaded(Drawable imageDrawable,
							String imageUrl) {

						// A null drawable or one with no positive width is ignored, so a failed
						// download leaves the ImageView unchanged.
						if (imageDrawable != null) {
							if (imageDrawable.getIntrinsicWidth() > 0) {
								v.setImageDrawable(imageDrawable);
							}
						}
					}
				});

	}
	

	@Override
	public void onClick(View v) {
		// Only the return and collect ids are handled; any other id falls through the switch
		// without effect.
		switch (v.getId()) {
		case R.id.btn_return:
			finish();
			break;
		case R.id.btn_collect:
			collectSentence();
			break;
		}
	}
	//收藏
	private void collectSentence() {
		// The refresh flag is set before the login check, so it is raised even when no request is
		// sent.
		CollectBox.isRefresh = true;
		// With an empty User.email nothing is sent and no message reaches the handler, so the
		// click shows no feedback.
		if (!"".equals(User.email)) {
			new Thread() {
				public void run() {
					Result result;

					// isCollect true sends "1", false sends "0"; it is flipped only after the
					// server confirms, in case SUECCED_COLLECT.
					if (isCollect) {
						result = parameterRequest.collectSentence(
								User.email, intent.getStringExtra("id"),
								"1");
						
					} else {
						result = parameterRequest.collectSentence(
								User.email, intent.getStringExtra("id"),
								"0");
						
					}
					// With no connection LINK_FAILE tells of the network failure.
					if (result.isLink()) {
						if (result.isResult_b()) {
							Message msg = new Message();
							msg.what = AlertMsg.SUECCED_COLLECT;
							// page is static and never changes here, so arg1 is always 1 and case
							// SUECCED_COLLECT does not read it.
							msg.arg1 = page;
							handler.sendMessage(msg);
						} else {
							handler.sendEmptyMessage(AlertMsg.FAILE_COLLECT);
						}
					} else {
						handler.sendEmptyMessage(AlertMsg.LINK_FAILE);
					}

				}
			}.start();
		}
	}

	
	/**
	 * Created on the thread that builds the activity, so each message posted from the worker
	 * threads is handled on the UI thread, where views may be touched.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 通过handler发送消息，更新UI
			case AlertMsg.LINK_FAILE:
				Toast.makeText(SingleSentence.this, "网络连接失败，请重试！",
						Toast.LENGTH_LONG).show();
				break;
				
			case AlertMsg.NO_DATA:
				Toast.makeText(SingleSentence.this, "当前没有数据！", Toast.LENGTH_LONG)
						.show();
				break;
			case AlertMsg.SUECCED:
				Toast.makeText(SingleSentence.this, "提交成功，感谢您对我们的支持。",
						Toast.LENGTH_LONG).show();
				break;
			case AlertMsg.FAILE:
				Toast.makeText(SingleSentence.this, "纠错失败，请重试。",
						Toast.LENGTH_LONG).show();
				break;
			case AlertMsg.EMPTY:
				Toast.makeText(SingleSentence.this, "请输入纠错内容！", Toast.LENGTH_LONG)
						.show();
				break;
			case AlertMsg.SUECCED_COLLECT:
				// The toast and icon follow the state before the flip below: with isCollect false
				// it shows 收藏成功 with star_collect, with true it shows 已取消收藏 with star_normal.
				if (!isCollect) {
					
					Toast.makeText(SingleSentence.this, "收藏成功！",
							Toast.LENGTH_LONG).show();
					btn_collect
							.setBackgroundResource(R.drawable.star_collect);
				}else{
					
					Toast.makeText(SingleSentence.this, "已取消收藏！",
							Toast.LENGTH_LONG).show();
					btn_collect
							.setBackgroundResource(R.drawable.star_normal);
				}
				
				// Flipping after the toast means the next click sends the other flag.
				if (isCollect) {
					isCollect = false;
				} else {
					isCollect = true;
				}
				
				break;
			case AlertMsg.FAILE_COLLECT:
				Toast.makeText(SingleSentence.this, "收藏失败，请重试！",
						Toast.LENGTH_LONG).show();
				break;
			// Hides the progress bar shown while the picture loads.
			case IMG_GONE:
				pb_progress.setVisibility(View.GONE);
				break;
			}
		}
	};
	/**
	 * Analytics resume and pause calls are made in pairs so both services can measure time on this
	 * screen.
	 */
	public void onResume() {
		super.onResume();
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
