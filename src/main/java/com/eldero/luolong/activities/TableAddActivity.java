/*
 * Shows one timetable cell for adding, viewing, editing or clearing, and posts the cell's fields
 * to the server. onCreate reads the column and row from the json extra and, when the cell already
 * holds a named entry, fills the fields and starts in view mode (type 1); otherwise it stays in
 * add mode (type 0). showView sets input types, title and buttons from type; the submit button
 * moves view mode to edit mode (type 2), and back in edit mode returns to view mode. Saving and
 * deleting both go through setTable, which finishes the screen when the server answers code 1.
 */
package com.eldero.luolong.activities;

import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eldero.cs.other.EmojiTextWatcher;
import com.eldero.luolong.R;
import com.eldero.luolong.application.BaseActivity;
import com.eldero.luolong.utils.CsUtil;
import com.eldero.luolong.utils.OkUtil;
import com.eldero.luolong.utils.ToastUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.squareup.okhttp.Request;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 课程表添加或编辑或删除界面
 * 
 */

public class TableAddActivity extends BaseActivity implements View.OnClickListener {
	// 1显示选中+编辑，2编辑，0添加
	private int type = 0;
	/**
	 * Cell coordinates taken from the json extra and sent unchanged with every save or delete.
	 */
	private String column;
	private String row;

	@ViewInject(R.id.titlebar_left)
	LinearLayout titlebar_left;
	@ViewInject(R.id.titlebar_text)
	TextView titlebar_text;
	@ViewInject(R.id.titlebar_rightt)
	TextView titlebar_rightt;
	@ViewInject(R.id.titlebar_right)
	LinearLayout titlebar_right;
	@ViewInject(R.id.table_name)
	EditText table_name;
	@ViewInject(R.id.table_address)
	EditText table_address;
	@ViewInject(R.id.table_weeks)
	EditText table_weeks;
	@ViewInject(R.id.table_count)
	EditText table_count;
	@ViewInject(R.id.table_teacher)
	EditText table_teacher;
	@ViewInject(R.id.table_submit)
	TextView table_submit;
	@ViewInject(R.id.main_statuTop)
	View main_statuTop;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tableadd);
		ViewUtils.inject(this);
		setStatuTop(main_statuTop);
		setStatuDark(this,false);
		String json = getIntent().getStringExtra("json");
		try {
			JSONObject jsonObject = new JSONObject(json);
			column = jsonObject.optString("column");
			row = jsonObject.optString("row");
			// The cell's data sits under a key equal to the column value and is itself JSON text,
			// so it is parsed a second time; e.g. column "3" reads the string stored under key
			// "3".
			String jsonValue = jsonObject.optString(column);
			Object opt = new JSONTokener(jsonValue).nextValue();
			if (opt instanceof JSONObject) {
				JSONObject obj = (JSONObject) opt;
				String name = obj.optString("name");
				// An entry counts as existing only when it has a non-empty name; any other value,
				// or a parse failure, leaves type 0 and the fields empty.
				if (!TextUtils.isEmpty(name)) {
					type = 1;
					table_name.setText(obj.optString("name"));
					table_address.setText(obj.optString("location"));
					table_weeks.setText(obj.optString("week"));
					table_count.setText(obj.optString("length"));
					table_teacher.setText(obj.optString("teacher"));
				}
			}
		} catch (JSONException e) {
		}
		initView();
		showView();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * 初始化View
	 */
	private void initView() {
		titlebar_rightt.setVisibility(View.VISIBLE);

		titlebar_left.setOnClickListener(this);
		titlebar_right.setOnClickListener(this);

		table_submit.setOnClickListener(this);

		table_name.addTextChangedListener(new EmojiTextWatcher(table_name));
		table_address
				.addTextChangedListener(new EmojiTextWatcher(table_address));
		table_weeks.addTextChangedListener(new EmojiTextWatcher(table_weeks));
		table_count.addTextChangedListener(new EmojiTextWatcher(table_count));
		table_teacher
				.addTextChangedListener(new EmojiTextWatcher(table_teacher));
	}

	/**
	 * 根据type显示View
	 */
	private void showView() {
		// Input types are reset on every mode change so the fields lock in view mode and unlock in
		// edit and add modes.
		changeEdit(table_name);
		changeEdit(table_address);
		changeEdit(table_weeks);
		changeEdit(table_count);
		changeEdit(table_teacher);
		if (type == 1) {
			titlebar_text.setText(CsUtil.getString(R.string.table_detail));
			titlebar_rightt.setText(CsUtil.getString(R.string.delete));
			table_submit.setVisibility(View.VISIBLE);
		} else if (type == 2) {
			titlebar_text.setText(CsUtil.getString(R.string.table_edit));
			titlebar_rightt.setText(CsUtil.getString(R.string.over));
			table_submit.setVisibility(View.GONE);
		} else {
			titlebar_text.setText(CsUtil.getString(R.string.table_add));
			titlebar_rightt.setText(CsUtil.getString(R.string.save));
			table_submit.setVisibility(View.GONE);
		}
	}

	/**
	 * 控制输入键盘的开启关闭
	 */
	private void changeEdit(EditText edit) {
		if (type == 1) {
			// TYPE_NULL keeps the soft keyboard from editing the field, so view mode shows the
			// data read-only.
			edit.setInputType(InputType.TYPE_NULL);
		} else {
			edit.setInputType(InputType.TYPE_CLASS_TEXT);
		}
	}

	@Override
	public void onClick(View v) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(titlebar_text.getWindowToken(), 0);
		switch (v.getId()) {
		case R.id.table_submit:
			// Only view mode reacts; in edit and add modes this button is hidden by showView.
			if (type == 1) {
				type = 2;
				showView();
			}
			break;
		case R.id.titlebar_left:
			finish();
			break;
		case R.id.titlebar_right:
			if (type == 1) {
				showYesNo(CsUtil.getString(R.string.table_delete),
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								closeDialog();
								// Deleting is a save with every field empty, sent only after the
								// user confirms.
								setTable("", "", "", "", "");
							}
						});
			} else if (type == 2) {
				// Edit and add modes both send the current field text.
				getTable();
			} else {
				getTable();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 新建或修改调用的接口
	 */
	private void getTable() {
		String name = table_name.getText().toString();
		String location = table_address.getText().toString();
		String week = table_weeks.getText().toString();
		String length = table_count.getText().toString();
		String teacher = table_teacher.getText().toString();
		setTable(name, location, week, length, teacher);
	}

	private void setTable(String name, String location, String week,
			String length, String teacher) {
		showLoading();
		Map<String, String> map = new HashMap<String, String>();
		map.put("column", column);
		map.put("row", row);
		// TextUtils.isEmpty is true for both null and "", so each key is always present, with ""
		// in place of a missing value.
		if (!TextUtils.isEmpty(name)) {
			map.put("name", name);
		} else {
			map.put("name", "");
		}
		if (!TextUtils.isEmpty(location)) {
			map.put("location", location);
		} else {
			map.put("location", "");
		}
		if (!TextUtils.isEmpty(week)) {
			map.put("week", week);
		} else {
			map.put("week", "");
		}
		if (!TextUtils.isEmpty(length)) {
			map.put("length", length);
		} else {
			map.put("length", "");
		}
		if (!TextUtils.isEmpty(teacher)) {
			map.put("teacher", teacher);
		} else {
			map.put("teacher", "");
		}
		OkUtil.postAsyn("http://www.app.example/api/table/add", map, new OkUtil.ResultCallback<String>() {
			@Override
			public void onError(Request request, Exception e) {
				// The loading shown at the start of setTable is dismissed on every outcome.
				closeDialog();
				ToastUtil.showToastN(CsUtil.getString(R.string.netnone));
			}

			@Override
			public void onResponse(String response) {
				closeDialog();
				CsUtil.e("remove: " + response);
				try {
					JSONObject json = new JSONObject(response);
					String msg = json.optString("msg");
					if (!TextUtils.isEmpty(msg)) {
						ToastUtil.showToastN(msg);
					}
					// Any code other than 1 keeps the screen open with the entered data, after
					// showing the server's msg if it has one.
					if (json.optInt("code") == 1) {
						finish();
					}
				} catch (JSONException e) {
					ToastUtil.showToastN(CsUtil.getString(R.string.seviceerror));
				}
			}
		});
	}

	/***
	 * 重写键盘监听事件，用户点击返回键的响应
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back in edit mode drops to view mode instead of leaving; typed changes stay in the
		// fields but are not sent.
		if (keyCode == KeyEvent.KEYCODE_BACK && type == 2) {
			type = 1;
			showView();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
