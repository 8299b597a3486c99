/*
 * Checks the registration form on the main thread, then sends the email and the MD5 of the
 * password on a background thread. On success it stores the email, the plain password and a
 * registered flag in the shared User fields. The handler then shows a toast and closes the page,
 * or shows the server's failure text.
 */
package com.solritra.words4.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.solritra.words4.R;
import com.solritra.words4.activity.view.BaseActivity;
import com.solritra.words4.core.DesUtils;
import com.solritra.words4.core.Judge;
import com.solritra.words4.net.ParameterRequest;
import com.solritra.words4.operate.LoadingPrepare;
import com.solritra.words4.util.ConstantValues;
import com.solritra.words4.util.Result;
import com.solritra.words4.util.User;

/**
 * 注册：成功后把邮箱和密码交给登录界面
 */
public class Register extends BaseActivity implements View.OnClickListener {
	private EditText et_email, et_password, et_passwordAgain;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register);
		LoadingPrepare.setTitle(this, this, getResources().getString(R.string.register));
		et_email = (EditText) findViewById(R.id.et_email);
		et_password = (EditText) findViewById(R.id.et_password);
		et_passwordAgain = (EditText) findViewById(R.id.et_password_again);
		findViewById(R.id.btn_register).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_return:
			finish();
			break;
		case R.id.btn_register:
			register();
			break;
		}
	}

	private void register() {
		final String email_str = et_email.getText().toString().trim();
		final String password_str = et_password.getText().toString().trim();
		// Holds the first failing check; the checks run in order and stop at the first problem,
		// and the network check comes last so it runs only for valid input.
		String message = null;
		if ("".equals(email_str)) {
			message = "请输入Email";
		} else if (!Judge.isNameAdressFormat(email_str)) {
			message = "请输入有效的Email";
		} else if (password_str.length() < 6 || password_str.length() > 20) {
			message = "请输入6~20字符密码";
		} else if (!password_str.equals(et_passwordAgain.getText().toString().trim())) {
			message = "两次输入的密码不一致";
		} else if (!new Judge(this).netStatus()) {
			message = "当前没有可用网络";
		}
		if (message != null) {
			Toast.makeText(this, message, Toast.LENGTH_LONG).show();
			return;
		}
		new Thread() {
			public void run() {
				// The server receives the MD5 hex of the password, not the typed text.
				Result result = new ParameterRequest(Register.this).register(email_str, DesUtils.MD5(password_str));
				// No connection gives RESULT_LINK_FAILED, a true result gives the success code,
				// and anything else gives the failure code.
				Message msg = handler.obtainMessage(!result.isLink() ? ConstantValues.RESULT_LINK_FAILED
						: result.isResult_b() ? ConstantValues.RESULT_REGISTER_SUEECCED : ConstantValues.RESULT_REGISTER_FAILE);
				// The server's info text goes with every message; the failure case shows it as the
				// toast.
				msg.obj = result.getInfo();
				if (result.isResult_b()) {
					// Written on the worker thread before the message is sent, so these fields are
					// set by the time the handler finishes the page.
					User.email = email_str;
					User.password = password_str;
					User.isRegister = true;
				}
				handler.sendMessage(msg);
			}
		}.start();
	}

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ConstantValues.RESULT_LINK_FAILED:
				Toast.makeText(Register.this, R.string.link_sever_faile, Toast.LENGTH_LONG).show();
				break;
			case ConstantValues.RESULT_REGISTER_SUEECCED:
				Toast.makeText(Register.this, "注册成功", Toast.LENGTH_LONG).show();
				finish();
				break;
			case ConstantValues.RESULT_REGISTER_FAILE:
				Toast.makeText(Register.this, (String) msg.obj, Toast.LENGTH_LONG).show();
				break;
			}
		}
	};
}
