/*
 * Runs the sign-in screen. It checks the typed email and password, then either sends them for an
 * online check on a worker thread or, with no network, compares them with the stored account, and
 * opens Words on success. The two checkboxes decide what UserData keeps for the next visit. When
 * the activity comes back, if the app is not initialized it offers to download the database and
 * voice files. Worker threads then report each step to the shared handler by message code, and the
 * handler starts the next step.
 */
package com.solritra.words4.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.mobclick.android.MobclickAgent;
import com.solritra.words4.R;
import com.solritra.words4.core.DesUtils;
import com.solritra.words4.core.FileManage;
import com.solritra.words4.core.Judge;
import com.solritra.words4.data.APPData;
import com.solritra.words4.data.UserData;
import com.solritra.words4.db.LocalDB;
import com.solritra.words4.net.DownloadFile;
import com.solritra.words4.net.ParameterRequest;
import com.solritra.words4.operate.LoadingPrepare;
import com.solritra.words4.util.AlertMsg;
import com.solritra.words4.util.FilePath;
import com.solritra.words4.util.UrlPath;
import com.solritra.words4.util.User;
import com.solritra.words4.view.AppTheme;
import com.solritra.words4.view.widget.LoadProgressDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class Login extends Activity implements View.OnClickListener{
	private TextView tv_register;
	private TextView tv_forgetPassword;
	private Button btn_login;
	private Button btn_experience;
	private EditText et_email;
	private EditText et_password;
	private CheckBox cb_saveAccount;
	private CheckBox cb_savePassword;
	private RelativeLayout rlayout;
	private ParameterRequest pRequest;
	/**
	 * Code the download thread sends when the database archive arrives; the handler answers it by
	 * unzipping. It must stay distinct from the other codes the handler switches on (3, 4, 6, 7
	 * and the AlertMsg values).
	 */
	private final int UpdateMsg=10;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobclickAgent.onError(this);  //统计错误信息
		this.setContentView(R.layout.login);
		// Must run before setBackGround, because rlayout is only assigned inside loadingView.
		loadingView();
		AppTheme.setBackGround(this, rlayout);
		pRequest=new ParameterRequest(this);
		loadUserInfo();
	}
	private void loadingView(){
		tv_register=(TextView) this.findViewById(R.id.tv_register);
		tv_forgetPassword=(TextView) this.findViewById(R.id.tv_forget_password);
		btn_login=(Button) this.findViewById(R.id.btn_login);
		btn_experience=(Button) this.findViewById(R.id.btn_experiene);
		et_email=(EditText) this.findViewById(R.id.et_email);
		et_password=(EditText) this.findViewById(R.id.et_password);
		cb_saveAccount=(CheckBox) this.findViewById(R.id.cb_save_account);
		cb_savePassword=(CheckBox) this.findViewById(R.id.cb_auto_login);
		rlayout=(RelativeLayout) this.findViewById(R.id.body);
		LoadingPrepare.setTitleNoReturn(this, this.getResources().getString(R.string.user_login));
		tv_register.setOnClickListener(this);
		tv_forgetPassword.setOnClickListener(this);
		btn_login.setOnClickListener(this);
		btn_experience.setOnClickListener(this);
		// Any toggle of save-account, on or off, clears save-password. So unchecking the account
		// also drops the password, and the restore code in loadUserInfo must set the account box
		// before the password box.
		cb_saveAccount.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if(cb_savePassword.isChecked()){
					cb_savePassword.setChecked(false);
				}
			}
		});
		// Checking save-password forces save-account on, because a password is never stored
		// without its email.
		cb_savePassword.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if(cb_savePassword.isChecked()){
					cb_saveAccount.setChecked(true);
				}
				
			}
		});
	}
	/**
	 * Fills the fields from the first source present: intent extras first, then the one-shot
	 * values left by registration, then the account stored in UserData.
	 */
	private void loadUserInfo(){
		Bundle bundle=this.getIntent().getExtras();
		if(bundle==null){
			if(User.isRegister){
				et_email.setText(User.email);
				et_password.setText(User.password);
				// Clears the flag so the registration values fill the form only once; later
				// restarts fall through to stored data.
				User.isRegister=false;
			}else{
				com.solritra.words4.dao.User user=UserData.getUserInfo(this);
				// An empty stored email means nothing was saved, so the fields and boxes stay as
				// they are.
				if(!"".equals(user.getEmail())){
					if("true".equals(user.getSaveEmail())){
						cb_saveAccount.setChecked(true);
						et_email.setText(user.getEmail());
					}
					// Login writes "true" or "" into this slot, so a non-empty value means the
					// password was kept.
					if(!"".equals(user.getSavePassword())){
						cb_savePassword.setChecked(true);
						et_password.setText(user.getPassword());
					}
				}
			}
		}else{
			et_email.setText(bundle.getString("email"));
			et_password.setText(bundle.getString("password"));
		}
	}
	/**
	 * Refreshes the form and checks again on each return to this activity, for example after
	 * Register or the browser.
	 */
	@Override
	protected void onRestart() {
		loadUserInfo();
		initApp();
		super.onRestart();
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_login:
			login();
			
			break;
		case R.id.btn_experiene:
			// Trial mode clears the user info with an empty email before opening Words without
			// signing in.
			User.getUserInfo(this, "");   //将用户信息设置为空
			Intent intent=new Intent(this,Words.class);
			this.startActivity(intent);
			this.finish();
			break;
		case R.id.tv_register:
			intent=new Intent(this, Register.class);
			this.startActivity(intent);
			break;
		case R.id.tv_forget_password:
			Uri uri = Uri.parse(UrlPath.FORGET_PASSWORD);  
			intent=new Intent(Intent.ACTION_VIEW,uri);
			startActivity(intent);
			break;
		}
		
	}
	private void login(){
		final String email_str=et_email.getText().toString().trim();
		final String password_str=et_password.getText().toString().trim();
		if(!"".equals(email_str)){
			if(Judge.isNameAdressFormat(email_str)){
				// The password is trimmed first and must be 6 to 20 characters: "abcde" (5) is
				// rejected, 20 characters pass, 21 are rejected.
				if(!"".equals(password_str)&&password_str.length()>5&&password_str.length()<21){
					Judge judge=new Judge(this);
					final boolean status=judge.netStatus();
					if(status){
						final ProgressDialog pd=new LoadProgressDialog(Login.this);
						pd.show();
						new Thread(){
							public void run(){
								// Runs off the UI thread, and only the MD5 hash of the password is
								// sent.
								String result=pRequest.loginResult(Login.this, email_str,
										DesUtils.MD5(password_str));
								pd.dismiss();
								// An empty reply, or the connection-failure marker, counts as a
								// link failure rather than a rejected login.
								if(!"".equals(result)&&!AlertMsg.LINK_SERVER_FAILE.equals(result))
								{
									try {
										JSONObject jsonObject=new JSONObject(result);
										String status=jsonObject.getString("result");
										// The reply JSON's "result" must be the string "true".
										// Otherwise its "info" text is sent to the handler under
										// key "msg".
										if("true".equals(status))  //登陆成功
										{
											User.email=email_str;
											// Stores one of three records. Both boxes: email,
											// plain password, "true", "true". Account only: email,
											// "", "true", "". Neither: all empty. loadUserInfo
											// reads these same values back.
											if(cb_saveAccount.isChecked()){
												String savePassword = "";
												String saveEmail = "true";
												if(cb_savePassword.isChecked()){
													savePassword="true";
													UserData.updateUserInfo(Login.this, email_str, password_str, 
															saveEmail, savePassword);
												}else{
													UserData.updateUserInfo(Login.this, email_str, "", 
															saveEmail, savePassword);
												}
											}else{
												UserData.updateUserInfo(Login.this, "", "", "", "");
											}
											Intent intent=new Intent(Login.this,Words.class);
											Login.this.startActivity(intent);
											// The session email is set both directly above and
											// through User.getUserInfo before this activity
											// closes.
											User.getUserInfo(Login.this, email_str);
											Login.this.finish();
										}else{
											Message message=new Message();
											Bundle b=new Bundle();
											b.putString("msg", jsonObject.getString("info"));
											message.setData(b);
											message.what=AlertMsg.LOGIN_FAILE_ALERT;
											handler.sendMessage(message);
										}
									} catch (JSONException e) {
										// Malformed JSON or a missing key is reported the same way
										// as an unreachable server.
										Log.e("Tag", "Login--->json解决错误："+e.getMessage());
										e.printStackTrace();
										handler.sendEmptyMessage(AlertMsg.LINK_FAILE);
									}
								}else{
									handler.sendEmptyMessage(AlertMsg.LINK_FAILE);
								}
							};
						}.start();
					}else{
						// Offline, the typed values are compared in plain text with the stored
						// record. A stored password exists only if save-password was on at the
						// last online login, so otherwise this shows the no-network toast.
						com.solritra.words4.dao.User saved=UserData.getUserInfo(this);
						if(email_str.equals(saved.getEmail())&&password_str.equals(saved.getPassword())){
							User.email=saved.getEmail();
							Intent intent=new Intent(this,Words.class);
							this.startActivity(intent);
							this.finish();
						}else{
							Toast.makeText(this, "当前没有可用网络", Toast.LENGTH_LONG).show();
						}
					}
					
				}else{
					Toast.makeText(this, "请输入6~20字符密码", Toast.LENGTH_LONG).show();
				}
				
			}else{
				Toast.makeText(this, "请输入有效的Email", Toast.LENGTH_LONG).show();
			}
		}else{
			Toast.makeText(this, "请输入Email", Toast.LENGTH_LONG).show();
		}
	}
	//初始化程序
	private void initApp(){
		// Acts only when the app is not initialized and a network is present. The two remote file
		// sizes are added and formatted, and a result of "0" is taken to mean the server could not
		// be reached.
		if(!APPData.isInit(this))
		{
			Judge judge=new Judge(this);
			if(judge.netWork())   //存在网络或wifi
				{
				String netWork=judge.NetWorkStatus();
				double dbSize=DownloadFile.getDownLoadFileInfo(UrlPath.DB);
				double voiceSize=DownloadFile.getDownLoadFileInfo(UrlPath.VOICE);
				String showSize=DownloadFile.getShowFileSize(dbSize+voiceSize);
				if(!"0".equals(showSize))
				showInitDialog(showSize,netWork);
				else
				{
					Toast.makeText(this, "连接服务器失败！", Toast.LENGTH_LONG).show();
					Log.e("Tag", "得到下载文件大小 失败");
				}
				}
		}
	}
	//初始化程序...
		private void showInitDialog(String fileSize,String networkType){
			// Cannot be cancelled, so the user must pick a button. The layout's continue button
			// becomes "disagree", which closes the activity, and its return button becomes
			// "agree", which starts the download.
			AlertDialog dlg = new AlertDialog.Builder(this).setCancelable(false).create();
			dlg.show();
			Window window = dlg.getWindow();
			window.setContentView(R.layout.timeout_dialog);
			Button btn_disagree=(Button) window.findViewById(R.id.btn_continue);
			TextView tv_tile=(TextView) window.findViewById(R.id.tv_title);
			TextView tv_message=(TextView) window.findViewById(R.id.tv_message);
			tv_message.setText("第一次运行需要下载"+fileSize+"的基本库，建议使用WIFI下载，您当前"+networkType);
			tv_tile.setText("需要初始化数据！");
			btn_disagree.setText("不同意");
			btn_disagree.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dlg.cancel();
					Login.this.finish();
				}
			});
			Button btn_agree=(Button) window.findViewById(R.id.btn_return);
			btn_agree.setText("同意");
			btn_agree.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dlg.cancel();
					download();
				}
			});
		}
		//下载文件
		private void download(){
			// Both targets are under FilePath, so an unreadable SD card stops the flow with an
			// alert that closes the activity.
			boolean sdcard=Judge.sdcard();  //检测SD卡是否可用
			if(sdcard){
				final ProgressDialog pd=new ProgressDialog(this);
				pd.setMessage("下载中,请稍候...");
				pd.setCancelable(false);
				pd.show();
				new Thread(){
					public void run(){
						// The files download one after another on the worker thread.
						boolean db_b=DownloadFile.downLoad(UrlPath.DB, 
								FilePath.DB_DATA);
						boolean voice_b=DownloadFile.downLoad(UrlPath.VOICE, 
								FilePath.VOICE_DATA);
						pd.dismiss();
						// The voice status is written as 1 or 0 whatever happens, so the service
						// started later can tell whether audio is present.
						if(voice_b)  //如果音频下载成功就更新音频下载状态
							APPData.updateDownloadStatusVoice(Login.this, 1, 0);
						else
							APPData.updateDownloadStatusVoice(Login.this, 0, 0);
						// Only the database result decides what follows: UpdateMsg to unzip, or 4
						// to show a failure.
						if(db_b){
							handler.sendEmptyMessage(UpdateMsg);
						}else{
							handler.sendEmptyMessage(4);
						}
					}
				}.start();
			}else{
				new AlertDialog.Builder(this)
				.setTitle("提示！")
				.setMessage("SD不能读取，可能正在使用中，请检查并重新启动程序")
				.setCancelable(false).setNegativeButton("好的",
						new android.content.DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								Login.this.finish();
							}
						}).create().show();
			}
		}
		/**
		 * The worker threads report here by message code. The setup chain is UpdateMsg, then an
		 * unzip thread, then 6 on success or 7 on failure.
		 */
		Handler handler=new Handler(){
			public void handleMessage(android.os.Message msg) {
				switch(msg.what){
				case 3:
					Toast.makeText(Login.this, "数据下载成功！", Toast.LENGTH_LONG).show();
					break;
				case 4:
					Toast.makeText(Login.this, "数据下载失败，请重试！", Toast.LENGTH_LONG).show();
					break;
				case AlertMsg.LINK_FAILE:
					Toast.makeText(Login.this, Login.this.getString(R.string.link_sever_faile), Toast.LENGTH_LONG).show();
					break;
				case AlertMsg.LOGIN_FAILE_ALERT:
					Bundle bundle=msg.getData();
					Toast.makeText(Login.this, bundle.getString("msg"), Toast.LENGTH_LONG).show();
					break;
				case UpdateMsg: //解压下载的数据库文件
					final ProgressDialog pd=new ProgressDialog(Login.this);
					pd.setMessage("解压中,请稍候...");
					pd.show();
					new Thread(){
						@Override
						public void run() {
							// The archive is deleted whether or not unzipping worked; a failed
							// delete is only logged.
							boolean zipResult=FileManage.UnZIP(FilePath.DB_DATA, FilePath.DATA);
							boolean delete=FileManage.deleteFile(FilePath.DB_DATA);
							if(!delete)
								Log.e("Tag", "Login-->删除下载原文件失败");
							pd.dismiss();
							if(zipResult){
								// APPData is marked initialized and the linked table created only
								// after a good unzip, so a failed unzip leaves setup to be offered
								// again next time.
								APPData.init(Login.this);
								LocalDB.createWordUserInfoTable(); //创建词表与用户信息相关联的表 
								handler.sendEmptyMessage(6);
							}else{
								handler.sendEmptyMessage(7);
							}				
						}
					}.start();
					break;
				case 6:
					// Starts the app's own service with tag 1 and the saved voice status, so it
					// can unpack audio in the background while the dialog tells the user to wait
					// before playing sounds.
					Intent intent=new Intent("com.solritra.words4.service").setPackage(getPackageName());
					Bundle bd=new Bundle();    //启动后台服务
					bd.putInt("tag",1);
					bd.putInt("downloadStatus", APPData.getStatusDownloadVoice(Login.this));
					intent.putExtras(bd);
					Login.this.startService(intent);
					new AlertDialog.Builder(Login.this)
					.setTitle("提示！")
					.setMessage("初始化完成，音频文件解压中，不要心急点发音哦！")
					.setPositiveButton("好的", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
						
						}
					}).setCancelable(false).create().show();
					break;
				case 7:
					Toast.makeText(Login.this, "初始化失败", Toast.LENGTH_LONG).show();
					break;
				}
			}
		};
		@Override
		public void onResume() {
			// Each resume is reported to both analytics libraries and matched by the pause calls
			// below.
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
