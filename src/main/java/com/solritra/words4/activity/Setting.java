/*
 * Runs the settings screen: clearing the cache, choosing a background, checking for updates, and
 * opening the help and about pages. The update check runs on a worker thread, which posts a status
 * code to handler. When a newer version exists, handler asks for confirmation, and downLoadApk
 * then fetches the file on another thread. That thread streams each chunk size back to advance a
 * progress bar and, on success, triggers installApk, which hands the file to the system installer.
 * handler and progressDialog are shared between these threads and the main thread. A chosen
 * background is saved through APPData and applied to the root layout at once.
 */
package com.solritra.words4.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.mobclick.android.MobclickAgent;
import com.solritra.words4.R;
import com.solritra.words4.adapter.ListBgItemAdapter;
import com.solritra.words4.core.FileManage;
import com.solritra.words4.data.APPData;
import com.solritra.words4.net.DownloadFile;
import com.solritra.words4.net.ParameterRequest;
import com.solritra.words4.operate.LoadingPrepare;
import com.solritra.words4.util.App;
import com.solritra.words4.util.FilePath;
import com.solritra.words4.util.Result;
import com.solritra.words4.util.UrlPath;
import com.solritra.words4.view.AppTheme;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class Setting extends Activity implements View.OnClickListener {
	/**
	 * Id for the background picker. The dialog is built in onCreateDialog, and showDialog reuses
	 * it for later calls in the same activity instance.
	 */
	private final int ICON_LIST_DIALOG = 1;
	// 应用当前的版本号
	private TextView tv_version;
	private LinearLayout layout_deleteCache;
	private LinearLayout layout_changeBG;
	private LinearLayout layout_check_update;
	private LinearLayout layout_help;
	private LinearLayout layout_about;
	private LinearLayout llayout;
	/**
	 * handler dispatches every code below in a single switch, so all six values must stay
	 * distinct.
	 */
	private static final int LINK_FALE = 0;
	private static final int UPDATE_GET_TRUE = 2;
	private static final int UPDATE_GET_FALSE = 3;

	// 下载刷新
	private static final int REFRESH_DOWNLOAD_PROGRESS = 6;
	private static final int DOWNLOAD_SUCCEED = 4;
	private static final int DOWNLOAD_FALE = 5;
	Thread downLoadThread;
	/**
	 * A new dialog is created for each download in downLoadApk. handler's progress case updates
	 * whichever dialog is current.
	 */
	ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobclickAgent.onError(this);
		this.setContentView(R.layout.setting);
		getView();
		setValue();
	}

	private void getView() {
		LoadingPrepare.setTitle(this,this, getResources().getString(R.string.setting));
		llayout = (LinearLayout) findViewById(R.id.llayout);
		AppTheme.setBackGround(this, llayout);
		layout_deleteCache = (LinearLayout) findViewById(R.id.layout_delete_cache);
		layout_changeBG = (LinearLayout) findViewById(R.id.layout_change_bg);
		layout_check_update = (LinearLayout) findViewById(R.id.layout_check_update);
		layout_help = (LinearLayout) findViewById(R.id.layout_help);
		layout_about = (LinearLayout) findViewById(R.id.layout_about);
		tv_version = (TextView) findViewById(R.id.tv_version);

		layout_deleteCache.setOnClickListener(this);
		layout_changeBG.setOnClickListener(this);
		layout_check_update.setOnClickListener(this);
		layout_help.setOnClickListener(this);
		layout_about.setOnClickListener(this);
	}

	private void setValue() {
		// Appends the version name to the label text from the layout. For example, "Version"
		// becomes "Version (V 1.2)". onCreate calls this only once, so the suffix is not repeated.
		tv_version.setText(tv_version.getText().toString() + " (V "
				+ APPData.getVersionName(this) + ")");
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.btn_return:
			this.finish();
			break;
		case R.id.layout_delete_cache:
			deleteCache();
			break;

		case R.id.layout_change_bg:
			showDialog(ICON_LIST_DIALOG);
			break;
		case R.id.layout_check_update:
			// 检查版本更新
			update();
			break;
		case R.id.layout_help:
			// 显示帮助页面
			intent = new Intent(this, Help.class);
			startActivity(intent);
			break;
		case R.id.layout_about:
			// 显示关于页面
			intent = new Intent(this, About.class);
			startActivity(intent);
			break;

		default:
			break;
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case ICON_LIST_DIALOG:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setIcon(R.drawable.logo);
			builder.setTitle("选择背景");
			ListBgItemAdapter listBgItemAdapter = new ListBgItemAdapter(this);
			// 选择后保存并应用背景
			DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialogInterface, int which) {
					// which is the position picked in ListBgItemAdapter's list. It is saved as the
					// background choice and applied at once to the root layout.
					APPData.saveBackground(Setting.this, which);
					AppTheme.setBackGround(Setting.this, llayout);
				}
			};
			builder.setAdapter(listBgItemAdapter, listener);
			dialog = builder.create();

			break;
		}
		return dialog;
	}

	/** 删除缓存文件 */
	private void deleteCache() {
		// setCancelable(false) forces a choice between the two buttons. The cache is cleared only
		// after the positive button is pressed.
		new AlertDialog.Builder(this)
				.setTitle("提示！")
				.setMessage("是否要删除本地的缓存文件？")
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								FileManage.cleanCache();
								Toast.makeText(Setting.this, "缓存文件已经成功删除",
										Toast.LENGTH_LONG).show();
							}
						})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).setCancelable(false).create().show();
	}

	private void update() {
		// 显示加载对话框
		final ProgressDialog pd_show = new ProgressDialog(Setting.this);
		pd_show.setMessage("正在获取更新信息...");
		pd_show.show();

		// The update query runs off the main thread. The waiting dialog is dismissed before the
		// result is posted.
		new Thread() {

			@Override
			public void run() {
				ParameterRequest pr = new ParameterRequest(Setting.this);
				// Sends the app code and the current version code as a string. The server's answer
				// decides whether an update exists.
				Result result = pr.getAppUpdate(App.appCode,
						String.valueOf(APPData
								.getVersionCode(Setting.this)));
				pd_show.dismiss();
				Message message = new Message();
				Bundle bundle = new Bundle();

				if (result.isLink()) { // 如果连接服务器成功
					if (result.isResult_b()) { // 如果有新版本
						message.what = UPDATE_GET_TRUE;
					} else {
						message.what = UPDATE_GET_FALSE;
					}
					// Both connected outcomes carry the server's info string. For UPDATE_GET_TRUE,
					// handler treats it as a path and appends it to UrlPath.url.
					bundle.putString("msg", result.getInfo());
					message.setData(bundle);
				} else { // 连接服务器失败
					message.what = LINK_FALE;
				}
				handler.sendMessage(message);
			}
		}.start();
	}

	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LINK_FALE:
				Toast.makeText(Setting.this, "连接服务器失败，请重试！",
						Toast.LENGTH_SHORT).show();
				break;

			// 查询有版本更新了
			case UPDATE_GET_TRUE:
				// The two strings are joined as they are, so any separator between them must come
				// from one of them.
				showUpdateDialog(UrlPath.url + msg.getData().getString("msg"));
				break;
			// 没有版本更新
			case UPDATE_GET_FALSE:
				Toast.makeText(Setting.this, "当前是最新版本！", Toast.LENGTH_SHORT)
						.show();
				break;

			case DOWNLOAD_SUCCEED:
				installApk();
				break;

			case DOWNLOAD_FALE:
				Toast.makeText(Setting.this, "下载失败，请重试！", Toast.LENGTH_SHORT)
						.show();
				break;

			// 更新进度条
			case REFRESH_DOWNLOAD_PROGRESS:
				// Each message carries the byte count of one read, so the bar adds up bytes. If
				// the size was unknown, the maximum stays at the ProgressBar default of 100.
				progressDialog.incrementProgressBy(msg.getData().getInt("msg"));
				break;
			}
		}
	};

	@Override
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

	private void showUpdateDialog(final String url) {
		new AlertDialog.Builder(this)
				.setTitle("有更新")
				.setMessage("有的版本发布，是否确定现在更新？")
				.setPositiveButton("更新",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								downLoadApk(url);
							}
						})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).create().show();
	}

	private void downLoadApk(final String url) {
		progressDialog = new ProgressDialog(this);
		progressDialog.setTitle("新版本下载中...");
		// The file size is fetched first to set the bar's maximum. A value of zero or less leaves
		// the default maximum in place.
		int fileSize = (int) DownloadFile.getDownLoadFileInfo(url);
		if (fileSize > 0) {
			progressDialog.setMax(fileSize);
		}
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);

		progressDialog.show();

		// The download runs on its own thread and reports the outcome through handler. installApk
		// runs only after DOWNLOAD_SUCCEED, once the file has been fully written.
		downLoadThread = new Thread() {
			public void run() {
				boolean b = downLoad(url, FilePath.APK_DATA);
				progressDialog.dismiss();
				if (b) {
					handler.sendEmptyMessage(DOWNLOAD_SUCCEED);
				} else {
					handler.sendEmptyMessage(DOWNLOAD_FALE);
				}
			}
		};
		downLoadThread.start();
	}

	private void installApk() {
		File apkfile = new File(FilePath.APK_DATA);
		// If the file is missing, the method returns without any message.
		if (!apkfile.exists()) {
			return;
		}
		// 通过Intent安装APK文件
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setDataAndType(Uri.parse("file://" + apkfile.toString()),
				"application/vnd.android.package-archive");
		startActivity(i);
	}

	public boolean downLoad(String urlPath, String fileName) {
		// The temp name is the path up to its first dot anywhere, plus ".tmp". For example,
		// "/sdcard/app.apk" gives "/sdcard/app.tmp". fileName must contain a dot, or substring
		// throws.
		String fileTemp = fileName.substring(0, fileName.indexOf(".")) + ".tmp";
		HttpURLConnection httpUrl = null;
		BufferedInputStream bis = null;
		FileOutputStream osm = null;
		try {
			URL url = new URL(urlPath);
			httpUrl = (HttpURLConnection) url
					.openConnection();
			httpUrl.connect();
			bis = new BufferedInputStream(
					httpUrl.getInputStream());
			DownloadFile.createDipPath(fileTemp);
			osm = new FileOutputStream(fileTemp);
			int len;
			// Reads use a buffer of up to 5000 bytes, and each read posts its length. For example,
			// reads of 5000, 5000 and 1200 advance the bar by 11200.
			byte[] buffer = new byte[5000];
			while ((len = bis.read(buffer)) != -1) {
				osm.write(buffer, 0, len);
				Message message = new Message();
				Bundle bundle = new Bundle();
				bundle.putInt("msg", len);
				message.what = REFRESH_DOWNLOAD_PROGRESS;
				message.setData(bundle);
				handler.sendMessage(message);
			}
			osm.flush();
			bis.close();
			osm.close();
			httpUrl.disconnect();
			File f = new File(fileTemp);
			// The final file name appears only after the whole body has been written to the temp
			// file.
			f.renameTo(new File(fileName));
		} catch (MalformedURLException e) {
			e.printStackTrace();
			return false;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			// The streams and the connection are released on every path, including the early
			// returns in the catch blocks.
			try {
				if (bis != null) bis.close();
				if (osm != null) osm.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (httpUrl != null) httpUrl.disconnect();
		}
		return true;
	}
}
