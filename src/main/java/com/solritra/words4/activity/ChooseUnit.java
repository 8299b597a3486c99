/*
 * Shows the current user's units in a grid and opens LearnList for a chosen unit. loadUnitList
 * reads the unit list from the database only when the SD card is available. onRestart repeats that
 * load so unit states changed meanwhile show on return. Both a grid tap and the continue button
 * pass a unit number to LearnList, and the grid tap also stores it in the shared
 * UnitTestData.unit.
 */
package com.solritra.words4.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.mobclick.android.MobclickAgent;
import com.solritra.words4.R;
import com.solritra.words4.activity.data.UnitTestData;
import com.solritra.words4.activity.view.BaseActivity;
import com.solritra.words4.adapter.UnitAdapter;
import com.solritra.words4.core.Judge;
import com.solritra.words4.dao.Unit;
import com.solritra.words4.db.DBWord;
import com.solritra.words4.operate.LoadingPrepare;
import com.solritra.words4.util.User;

import java.util.List;

/**
 * 选择课程界面
 * 
 *
 */
public class ChooseUnit extends BaseActivity implements View.OnClickListener {
	private Button btn_keepRecite;
	private GridView gridView;
	/**
	 * Null until a load succeeds; the grid gets an adapter only when it is not null, so item taps
	 * cannot arrive while it is still null.
	 */
	private List<Unit> unitList;

	View.OnClickListener keepRecite = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(ChooseUnit.this, LearnList.class);
			// After a test ends the unit is reset to 0: go on with the newest open unit.
			if (UnitTestData.unit == 0 && unitList != null) {
				for (Unit unit : unitList) {
					if (unit.isOpen()) {
						// Counting the open units sets the unit number: with units 1 to 3 open it
						// becomes 3. This matches the newest open unit only when the open units
						// come first in the list.
						UnitTestData.unit++;
					}
				}
			}
			intent.putExtra("unit", UnitTestData.unit);
			startActivity(intent);
		}
	};

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobclickAgent.onError(this);
		setContentView(R.layout.choose_unit);
		loadView();
		LoadingPrepare.setTitle(ChooseUnit.this, this, getResources().getString(R.string.choose_unit));
		loadUnitList();
	}

	// 初始化视图
	private void loadView() {
		gridView = (GridView) findViewById(R.id.gridview);
		btn_keepRecite = (Button) findViewById(R.id.btn_keep_recite);
		btn_keepRecite.setOnClickListener(keepRecite);
		gridView.setOnItemClickListener(new OnItemOnclik());
	}

	private void loadUnitList() {
		if (Judge.sdcard()) {
			unitList = DBWord.getUnitList(ChooseUnit.this, User.email);
			if (unitList != null) {
				UnitAdapter adapter = new UnitAdapter(this, unitList);
				gridView.setAdapter(adapter);
			}
		} else {
			Toast.makeText(this, "SD卡不可用！", Toast.LENGTH_LONG).show();
		}

	}

	class OnItemOnclik implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// 判断单元是否解锁,如果没有解锁提示错误
			if (unitList.get(position).isOpen()) {
				Intent intent = new Intent(ChooseUnit.this, LearnList.class);
				boolean isOpen = false;
				// isOpen is set when a next unit exists and is still locked: passing this unit opens it.
				if (position + 1 < unitList.size()) {
					if (!unitList.get(position + 1).isOpen()) {
						isOpen = true;
					}
				}
				intent.putExtra("isOpen", isOpen);
				// Unit numbers are 1-based: grid position 0 is unit 1.
				intent.putExtra("unit", position + 1);
				// Stored as well so the continue button later resumes this same unit.
				UnitTestData.unit = position + 1;
				startActivity(intent);

			} else {
				// A locked unit does not open; instead a centred toast built from the my_toast
				// layout explains why.
				View toastRoot = getLayoutInflater().inflate(R.layout.my_toast, null);
				Toast toast = new Toast(ChooseUnit.this.getApplicationContext());
				toast.setView(toastRoot);
				TextView tv = (TextView) toastRoot.findViewById(R.id.tv_toast_info);
				tv.setText("亲，最新解锁单元闯关正确率还未达到60%哦");
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.setDuration(500);
				toast.show();

			}

		}
	}

	@Override
	public void onClick(View v) {
		// Only the return button id is handled; any other id does nothing.
		switch (v.getId()) {
		case R.id.btn_return:
			finish();
			break;
		}

	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Reloading builds a fresh adapter from the database.
		loadUnitList();
	}

}
