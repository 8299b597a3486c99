/*
 * Runs a first-launch setup screen: a five-page swipeable image guide with clickable indicator
 * dots, plus a one-time download and unpacking of two zip archives. init checks whether setup
 * already happened or the database file exists, and if so goes straight to Welcome. Otherwise,
 * with a network, it fetches the sizes and asks for consent. Agreeing starts downloadThread, whose
 * result message makes the handler start unFile; unFile's result then initializes app data,
 * creates a user table and shows the start button. Background threads touch no views; every screen
 * update passes through handler on the UI thread.
 */
package com.solritra.words4.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.mobclick.android.MobclickAgent;
import com.solritra.words4.R;
import com.solritra.words4.core.FileManage;
import com.solritra.words4.core.Judge;
import com.solritra.words4.data.APPData;
import com.solritra.words4.db.LocalDB;
import com.solritra.words4.net.DownloadFile;
import com.solritra.words4.util.FilePath;
import com.solritra.words4.util.UrlPath;
import com.solritra.words4.view.widget.ViewPagerAdapter;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipException;

import org.apache.tools.zip.ZipEntry;
import org.apache.tools.zip.ZipFile;

public class Init extends Activity implements ViewPager.OnPageChangeListener,
		View.OnClickListener {

	// define
	private static final int UPDATE_MSG = 1;
	/**
	 * Each progress message carries the byte count of one read under the key "progress", which the
	 * handler adds to the running total in progress.
	 */
	private static final int UPDATE_PROGRESS = 2;
	private static final int DOWNLOAD_SUCCEED = 4;
	private static final int DOWNLOAD_FALE = 5;
	private static final int UnFILE_SUCCEED = 6;
	private static final int UnFILE_FALE = 7;
	private static final int UPDATE_UNZIP_STATUS = 8;
	private static final int UNZIP_PB = 9;
	
	private static final String tag = "Init-->";

	// global variable
	private int progress;
	/**
	 * Starts at 1 so the percent division cannot divide by zero before init replaces it with the
	 * combined archive size.
	 */
	private int downloadFileSize = 1;
	/**
	 * Loop flag for threadUnZipShow; the handler clears it on both extraction success and
	 * extraction failure.
	 */
	private boolean unStatus = true;
	/**
	 * Loop flag for unZIPPBShow; only the extraction-success message clears it.
	 */
	private boolean unZipPBShow = true;
	/**
	 * Becomes true only after both archives are extracted, on the UI thread.
	 */
	public boolean initDone=false;

	// image
	private static final int[] pics = { R.drawable.img01, R.drawable.img02,
			R.drawable.img03, R.drawable.img04, R.drawable.img05 };
	private List<View> views;
	private ViewPagerAdapter vpAdapter;
	private ViewPager vp;
	private ImageView[] dots;
	private int currentIndex;
	private Bitmap bitmap;

	// body
	private TextView tv_topShow;
	private TextView tv_bottomShow;
	private ProgressBar pb_progress;
	private LinearLayout layout_initShow;
	private LinearLayout layout_BeginNext;
	private Button btn_start;
	private ImageView img_scan;
	

	// thread opreation
	Thread downloadThread = new Thread() {
		public void run() {
			boolean dbDownload = downLoad(UrlPath.DB, FilePath.DB_DATA);
			boolean voiceDownload = downLoad(UrlPath.VOICE, FilePath.VOICE_DATA);
			if(dbDownload&&voiceDownload){
				handler.sendEmptyMessage(DOWNLOAD_SUCCEED);
				}else{
				handler.sendEmptyMessage(DOWNLOAD_FALE);
			}
		}
	};
	// 统一解压线程
	Thread unFile = new Thread() {
		public void run() {
			boolean zipResult=UnZIP(FilePath.DB_DATA, FilePath.DATA);
			if(zipResult){
				boolean delete=FileManage.deleteFile(FilePath.DB_DATA);
				if(!delete){Log.e("tag", tag+"数据库zip文件删除失败");}
			}
			boolean voiceResult= UnZIP(FilePath.VOICE_DATA, FilePath.DATA);
			if (voiceResult) {
				boolean delete =FileManage.deleteFile(FilePath.VOICE_DATA);
				if(!delete){Log.e("tag", tag+"音频文件zip文件删除失败");}
			}
			if(zipResult&&voiceResult){
				handler.sendEmptyMessage(UnFILE_SUCCEED);
			}else {
				handler.sendEmptyMessage(UnFILE_FALE);
			}
		}
	};
	/**
	 * 文件解压动态字提示
	 *
	 */
	Thread threadUnZipShow = new Thread() {
		// Cycles three status texts one second apart, so a full cycle takes about three seconds
		// while unStatus stays true.
		public void run() {
			while (unStatus) {
				try {
					Message message = new Message();
					Bundle bundle = new Bundle();
					bundle.putString("msg", "文件解压中.");
					message.setData(bundle);
					message.what = UPDATE_MSG;
					handler.sendMessage(message);
					sleep(1000);

					message = new Message();
					message.what = UPDATE_MSG;
					bundle = new Bundle();
					bundle.putString("msg", " 文件解压中..");
					message.setData(bundle);
					handler.sendMessage(message);
					sleep(1000);

					message = new Message();
					message.what = UPDATE_MSG;
					bundle = new Bundle();
					bundle.putString("msg", "  文件解压中...");
					message.setData(bundle);
					handler.sendMessage(message);
					sleep(1000);

				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	};
	/**
	 * 文件解压进度条
	 * 
	 */
	Thread unZIPPBShow = new Thread() {
		// Posts a tick every 100 ms; with the bar max set to 50, the bar sweeps from empty to full
		// about every five seconds.
		public void run() {
			while (unZipPBShow) {
				try {
					handler.sendEmptyMessage(UNZIP_PB);
					sleep(100);

				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	};

	/**
	 * Created on the activity's thread, so all view updates from the worker threads run on the UI
	 * thread in the order they were posted.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UPDATE_MSG:
				tv_topShow.setText(msg.getData().getString("msg"));
				break;
			case UPDATE_PROGRESS:
				int p = msg.getData().getInt("progress");
				System.out.println(p);
				// The total spans both downloads, because the bar's max is the sum of both sizes;
				// for example 500,000 of 2,000,000 bytes gives 50,000,000 / 2,000,000 = 25%.
				progress = progress + msg.getData().getInt("progress");
				pb_progress.setProgress(progress);
				// Computed as progress * 100 in long before dividing so integer division keeps
				// whole percents without overflowing for large downloads.
				System.out.println(progress * 100L / downloadFileSize + "%");
				tv_bottomShow.setText(progress * 100L / downloadFileSize + "%");
				break;
			case UPDATE_UNZIP_STATUS:
				tv_bottomShow.setText(msg.getData().getString("msg"));
				tv_topShow.setText("正在解压离线单词发音文件");
				break;
			case UNZIP_PB:
				// Advances the bar one step and wraps to 0 at max, so with max 50 the values run
				// 0..49 repeatedly to show activity rather than real progress.
				int pro_int=pb_progress.getProgress();
				pro_int++;
				if(pro_int>=pb_progress.getMax())
				{pro_int=0;}
				pb_progress.setProgress(pro_int);
				break;
			case DOWNLOAD_SUCCEED:
				// Switches the bar from byte counting to the looping animation; the max drops to
				// 50 for that purpose.
				unFile.start();
				unZIPPBShow.start();
				pb_progress.setMax(50);
				tv_topShow.setText("正在解压单词库文件");
				layout_initShow.setVisibility(View.VISIBLE);
				break;
			case UnFILE_SUCCEED:
				unStatus = false;
				initDone=true;
				unZipPBShow=false;
				layout_initShow.setVisibility(View.GONE);
				layout_BeginNext.setVisibility(View.VISIBLE);
				img_scan.setImageResource(R.drawable.icon_scan_succes);
				tv_topShow.setText("离线文件准备完成");
				Toast.makeText(Init.this, "实例化完成！", Toast.LENGTH_SHORT).show();
				// App data is initialized and the user table created only once both archives are
				// unpacked, since these steps follow UnFILE_SUCCEED alone.
				APPData.init(Init.this);
				LocalDB.createWordUserInfoTable();
				break;
			case DOWNLOAD_FALE:
				layout_initShow.setVisibility(View.GONE);
				tv_topShow.setText("离线文件下载失败，请检查网络后重新启动程序");
				break;
			case UnFILE_FALE:
				layout_initShow.setVisibility(View.GONE);
				Toast.makeText(Init.this, "实例化失败！", Toast.LENGTH_SHORT).show();
				unStatus = false;
				break;
			}
		}
	};

	// life
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.init);
		getView();
		loadImage();
		// Without usable external storage no download is tried; the dialog's only button closes
		// the activity.
		if (Judge.sdcard()) {
			init();
		} else {
			// info dialog
			AlertDialog.Builder builder = new AlertDialog.Builder(Init.this);
			builder.setTitle("提示").setMessage("当然SD卡不可用，请查看SD是否正在使用中或者破损。")
					.setPositiveButton("我知道了",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
								 finish();
								}
							});
			AlertDialog alert = builder.create();
			alert.show();
		}

	}
	
	//	 image opreation
	private void loadImage() {
		views = new ArrayList<View>();
		// 初始化引导图片列表
		LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// Pages are added in pics order, so a pager position equals the index into pics and dots.
		for (int i = 0; i < pics.length; i++) {
			ImageView iv = new ImageView(this);
			iv.setLayoutParams(mParams);
			iv.setImageBitmap(getBitmap(pics[i]));
			views.add(iv);
		}
		vp = (ViewPager) findViewById(R.id.viewpager);
		// 初始化Adapter
		vpAdapter = new ViewPagerAdapter(views);
		vp.setAdapter(vpAdapter);
		// 绑定回调
		vp.setOnPageChangeListener(this);
		// 初始化底部小点
		initDots();
	}

	/**
	 * Decodes with RGB_565, two bytes per pixel, and purgeable input-shareable options so the
	 * system can reclaim pixel memory; the bitmap field keeps only the most recent result.
	 */
	private Bitmap getBitmap(int resId) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		opt.inPurgeable = true;
		opt.inInputShareable = true;
		opt.outWidth = 480;
		InputStream is = getResources().openRawResource(resId);
		bitmap = BitmapFactory.decodeStream(is, null, opt);
		try {
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	}
	/**
	 * Expects the layout ll to hold at least pics.length ImageView children; each dot's tag is its
	 * index, which onClick reads back.
	 */
	private void initDots() {
		LinearLayout ll = (LinearLayout) findViewById(R.id.ll);

		dots = new ImageView[pics.length];

		// 循环取得小点图片
		for (int i = 0; i < pics.length; i++) {
			dots[i] = (ImageView) ll.getChildAt(i);
			dots[i].setEnabled(true);// 都设为灰色
			dots[i].setOnClickListener(this);
			dots[i].setTag(i);// 设置位置tag，方便取出与当前位置对应
		}

		currentIndex = 0;
		dots[currentIndex].setEnabled(false);// 设置为白色，即选中状态
	}
	/**
	 * 设置当前view
	 * 
	 * @param position
	 */
	private void setCurView(int position) {
		// Ignores out-of-range positions, so a bad tag cannot move the pager.
		if (position < 0 || position >= pics.length) {
			return;
		}
		vp.setCurrentItem(position);
	}

	/**
	 * 设置当前指示点
	 * 
	 * @param positon
	 */
	private void setCurDot(int positon) {
		// An equal position returns early, so reselecting the current page never leaves every dot
		// enabled.
		if (positon < 0 || positon > pics.length - 1 || currentIndex == positon) {
			return;
		}

		dots[positon].setEnabled(false);
		dots[currentIndex].setEnabled(true);

		currentIndex = positon;
	}

	public void onPageScrollStateChanged(int state) {
	}

	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	public void onPageSelected(int position) {
		setCurDot(position);
	}

	/**
	 * The start button is matched by id, and every other click is treated as a dot whose Integer
	 * tag is a page index.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_go_to_next:
			Intent intent = new Intent(Init.this, Welcome.class);
			startActivity(intent);
			finish();
			break;

		default:
			int position = (Integer) v.getTag();
			// If the pager also reports the change through onPageSelected, whichever setCurDot
			// runs second finds currentIndex already equal and returns.
			setCurView(position);
			setCurDot(position);
			break;
		}
	}

	private void getView() {
		tv_topShow = (TextView) findViewById(R.id.tv_top_show);
		tv_bottomShow = (TextView) findViewById(R.id.tv_bottom_show);
		pb_progress = (ProgressBar) findViewById(R.id.pb_progress);
		layout_initShow = (LinearLayout) findViewById(R.id.layout_progress_show);
		layout_BeginNext= (LinearLayout) findViewById(R.id.layout_start);
		btn_start=(Button) findViewById(R.id.btn_go_to_next);
		img_scan= (ImageView) findViewById(R.id.img_scan);
		btn_start.setOnClickListener(this);
	}

	/**
	 * Three outcomes: already initialized goes to Welcome; an existing database file initializes
	 * app data and goes to Welcome; otherwise a download is offered, but only when a network is
	 * present.
	 */
	private void init() {
		if (!APPData.isInit(Init.this)) {
			// db test
			File file = new File(FilePath.DB);
			if (file.exists()) {
				APPData.init(Init.this);
				Intent intent = new Intent(Init.this, Welcome.class);
				startActivity(intent);
				finish();
			} else {
				Judge judge = new Judge(Init.this);
				if (judge.netWork()) {
					String netWork = judge.NetWorkStatus();
					// Both sizes are fetched here, before the dialog, so the prompt can show the
					// combined size.
					double dbSize=DownloadFile.getDownLoadFileInfo(UrlPath.DB);
					double voiceSize=DownloadFile.getDownLoadFileInfo(UrlPath.VOICE);
					String showSize=DownloadFile.getShowFileSize(dbSize+voiceSize);
					// The two sizes are summed and truncated to int, so one bar covers both
					// downloads in sequence.
					downloadFileSize=(int) (dbSize+voiceSize);
					pb_progress.setMax(downloadFileSize);
					// A shown size of "0" is treated as a failed size lookup, and no dialog
					// appears.
					if (!"0".equals(showSize)) {
						showInitDialog(showSize, netWork);
					} else {
						// 连接服务器失败
						Toast.makeText(Init.this, "连接服务器失败！", Toast.LENGTH_SHORT).show();
						Log.e("Tag", "得到下载文件大小 失败");
					}
				}
			}
		} else {
			Intent intent = new Intent(Init.this, Welcome.class);
			startActivity(intent);
			finish();
		}
	}

	/**
	 * Not cancelable, so the user must press one of its two buttons; the view id btn_continue
	 * serves as decline and btn_return as agree.
	 */
	private void showInitDialog(String fileSize, String networkType) {
		final AlertDialog dlg = new AlertDialog.Builder(Init.this)
				.setCancelable(false).create();
		dlg.show();
		Window window = dlg.getWindow();
		window.setContentView(R.layout.timeout_dialog);
		Button btn_disagree = (Button) window.findViewById(R.id.btn_continue);
		TextView tv_tile = (TextView) window.findViewById(R.id.tv_title);
		TextView tv_message = (TextView) window.findViewById(R.id.tv_message);
		tv_message.setText("第一次运行需要下载" + fileSize + "的基本库，建议使用WIFI下载，您当前" + networkType);
		tv_tile.setText("需要初始化数据！");
		btn_disagree.setText("不同意");
		// decline: close without initializing
		btn_disagree.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dlg.cancel();
				finish();
			}
		});
		// agree: start downloading
		Button btn_agree = (Button) window.findViewById(R.id.btn_return);
		btn_agree.setText("同意");
		btn_agree.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dlg.cancel();
				tv_topShow.setText("离线文件下载中");
				layout_initShow.setVisibility(View.VISIBLE);
				
				// Only this click starts the download; declining finishes the activity instead.
				downloadThread.start();
				
			}
		});
	}

	/**
	 * Writes to a .tmp path and renames it only after the stream ends, so an interrupted download
	 * never sits under the final name; "/x/db.zip" becomes "/x/db.tmp", with the cut at the first
	 * dot anywhere in the path.
	 */
	private boolean downLoad(String urlPath, String fileName) {
		String fileTemp = fileName.substring(0, fileName.indexOf(".")) + ".tmp";
		URL url;
		boolean succeed = true;
		HttpURLConnection httpUrl = null;
		BufferedInputStream bis = null;
		FileOutputStream osm = null;
		try {
			url = new URL(urlPath);
			httpUrl = (HttpURLConnection) url
					.openConnection();
			httpUrl.connect();
			bis = new BufferedInputStream(httpUrl
					.getInputStream());
			// create dip path
			DownloadFile.createDipPath(fileTemp);

			osm = new FileOutputStream(fileTemp);
			byte[] buffer = new byte[5000];
			int len;
			// Each read posts one message with up to 5000 bytes counted, which the handler adds to
			// the shared total.
			while ((len = bis.read(buffer)) != -1) {
				osm.write(buffer, 0, len);
				Message message = new Message();
				message.what = UPDATE_PROGRESS;
				Bundle bundle = new Bundle();
				bundle.putInt("progress", len);
				message.setData(bundle);
				handler.sendMessage(message);
			}
			osm.flush();
			bis.close();
			osm.close();
			httpUrl.disconnect();
			File f = new File(fileTemp);
			// Reached only when the whole stream was read without an exception; any IOException
			// skips the rename and returns false.
			f.renameTo(new File(fileName));
		} catch (MalformedURLException e) {
			e.printStackTrace();
			succeed = false;
		} catch (IOException e) {
			e.printStackTrace();
			succeed = false;
		} finally {
			// Closes what an error left open; closing again after the normal path does nothing.
			try {
				if (bis != null) bis.close();
				if (osm != null) osm.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (httpUrl != null) httpUrl.disconnect();
		}
		return succeed;
	}

	// 解压方法（根据传递过来的文件名称和目录名称）
	public boolean UnZIP(String sourceFileName, String desDir) {
		boolean result = true;
		ZipFile zf = null;
		OutputStream outputStream = null;
		InputStream inputStream = null;
		try {
			zf = new ZipFile(new File(sourceFileName));
			Enumeration<ZipEntry> en = zf.getEntries();
			// With desDir "/a/b/", "/a/b/_" has parent "/a/b", so basePath is the canonical target
			// directory even if it does not exist yet.
			String basePath = new File(desDir + "_").getAbsoluteFile()
					.getParentFile().getCanonicalPath();
			byte[] b = new byte[2048];
			while (en.hasMoreElements()) {
				Message message = new Message();
				Bundle bundle = new Bundle();
				message.what = UPDATE_UNZIP_STATUS;
				ZipEntry ze = en.nextElement();
				File f = new File(desDir + ze.getName());
				String targetPath = f.getCanonicalPath();
				// Rejects entries whose canonical path escapes basePath; for example "../x"
				// resolves to "/a/x", throws, and the method returns false, leaving entries
				// already written in place.
				if (!targetPath.equals(basePath)
						&& !targetPath.startsWith(basePath + File.separator)) {
					throw new IOException("Zip entry outside target dir: "
							+ ze.getName());
				}
				// Each entry name is sent to the handler as the bottom status text before that
				// entry is written.
				bundle.putString("msg", ze.getName());
				message.setData(bundle);
				handler.sendMessage(message);
				if (ze.isDirectory()) {
					f.mkdirs();
				} else {
					if (!f.getParentFile().exists()) {
						f.getParentFile().mkdirs();
					}

					outputStream = new FileOutputStream(f);
					inputStream = zf.getInputStream(ze);
					int length;
					// Stops at the first read returning 0 or -1; the 2048-byte buffer is reused
					// for every entry.
					while (true) {
						length = inputStream.read(b);
						if (length > 0) {
							outputStream.write(b, 0, length);
						} else {
							break;
						}
					}
					inputStream.close();
					outputStream.close();
				}
			}
			zf.close();
		} catch (FileNotFoundException e) {
			result = false;
			e.printStackTrace();
		} catch (ZipException e) {
			result = false;
			e.printStackTrace();
		} catch (IOException e) {
			result = false;
			e.printStackTrace();
		} finally {
			// Closes what an error left open; closing again after the normal path does nothing.
			try {
				if (inputStream != null) inputStream.close();
				if (outputStream != null) outputStream.close();
				if (zf != null) zf.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return result;
	}
	
	@Override
	public void onResume() {
		// Forwards the resume event to both analytics SDKs after the framework call.
		super.onResume();
		MobclickAgent.onResume(this);
		StatService.onResume(this);
	}
	
	@Override
	public void onPause() {
		// Forwards the pause event to both analytics SDKs, matching onResume.
		super.onPause();
		MobclickAgent.onPause(this);
		StatService.onPause(this);
	}
}
