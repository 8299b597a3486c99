/*
 * Lets the user type feedback and sends it with their email on a background thread. The handler
 * shows the outcome and closes the page only on success.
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
import com.solritra.words4.net.ParameterRequest;
import com.solritra.words4.operate.LoadingPrepare;
import com.solritra.words4.util.AlertMsg;
import com.solritra.words4.util.Result;
import com.solritra.words4.util.User;

/**
 * 意见反馈
 */
public class Feedback extends BaseActivity implements View.OnClickListener {
	private EditText et_content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback);
		LoadingPrepare.setTitle(this, this, getResources().getString(R.string.feedback));
		et_content = (EditText) findViewById(R.id.et_content);
		findViewById(R.id.btn_submit).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_return:
			finish();
			break;
		case R.id.btn_submit:
			// Leading and trailing spaces are dropped, so input made only of whitespace counts as
			// empty.
			final String content = et_content.getText().toString().trim();
			if ("".equals(content)) {
				Toast.makeText(this, "请输入反馈内容", Toast.LENGTH_SHORT).show();
				break;
			}
			// The request runs off the main thread, and its result comes back only through the
			// handler.
			new Thread() {
				public void run() {
					Result result = new ParameterRequest(Feedback.this).feedback(User.email, content);
					// Every failure, whether no connection or a refused result, maps to the same
					// FAILE code and the same toast.
					handler.sendEmptyMessage(result.isLink() && result.isResult_b() ? AlertMsg.SUECCED : AlertMsg.FAILE);
				}
			}.start();
			break;
		}
	}

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == AlertMsg.SUECCED) {
				Toast.makeText(Feedback.this, "提交成功，感谢您的反馈！", Toast.LENGTH_LONG).show();
				// Closing only after success keeps the typed text on screen when an attempt fails.
				finish();
			} else {
				Toast.makeText(Feedback.this, "提交失败，请重试！", Toast.LENGTH_LONG).show();
			}
		}
	};
}
