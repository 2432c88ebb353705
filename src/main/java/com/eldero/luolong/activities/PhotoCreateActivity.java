/*
 * Lets the user create a new album or edit, save and delete an existing one, with the mode chosen
 * by the isCreate intent extra. In edit mode onCreate requests the album's details by id. The
 * reply fills bean and the shared static picture list, and showView then copies the name,
 * visibility type and cover into the form. Choosing the visibility or cover opens another screen
 * whose result updates type or url and marks isChange. Create, save and delete each post a form to
 * the server, show any returned message, and close the screen when the reply's code is 1.
 */
package com.eldero.luolong.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eldero.cs.other.EmojiTextWatcher;
import com.eldero.luolong.R;
import com.eldero.luolong.application.BaseActivity;
import com.eldero.luolong.beans.PhotoBean;
import com.eldero.luolong.beans.PhotoData;
import com.eldero.luolong.beans.PhotosBean;
import com.eldero.luolong.utils.CsUtil;
import com.eldero.luolong.utils.JsonUtil;
import com.eldero.luolong.utils.OkUtil;
import com.eldero.luolong.utils.PopupUtil;
import com.eldero.luolong.utils.ToastUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.squareup.okhttp.Request;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/*
 *  创建相册 和编辑相册
 */
public class PhotoCreateActivity extends BaseActivity implements View.OnClickListener {

	@ViewInject(R.id.main_statuTop)
	View main_statuTop;
	@ViewInject(R.id.titlebar_left)
	LinearLayout titlebar_left;
	@ViewInject(R.id.titlebar_text)
	TextView titlebar_text;
	@ViewInject(R.id.titlebar_rightt)
	TextView titlebar_rightt;
	@ViewInject(R.id.titlebar_right)
	LinearLayout titlebar_right;
	@ViewInject(R.id.photo_name)
	EditText photo_name;
	@ViewInject(R.id.photo_first)
	ImageView photo_first;
	@ViewInject(R.id.photo_view)
	TextView photo_view;
	@ViewInject(R.id.photo_delete)
	TextView photo_delete;
	@ViewInject(R.id.photo_submit)
	TextView photo_submit;
	@ViewInject(R.id.photo_miss)
	LinearLayout photo_miss;
	@ViewInject(R.id.photo_ll)
	LinearLayout photo_ll;
	@ViewInject(R.id.photo_setfirst)
	LinearLayout photo_setfirst;
	/**
	 * isChange gates the save action in edit mode; name edits and returned cover or visibility
	 * results set it.
	 */
	private boolean isCreate = true, isChange = false;
	/**
	 * Visibility type, sent as the view field; 0 shows the photo_view1 label and any other value
	 * shows the cand2 label.
	 */
	private int type = 0;
	/**
	 * Cover image address, taken from a returned result or the loaded album; save sends it only
	 * when non-empty.
	 */
	private String url;
	/**
	 * Static, so the list outlives this screen; initData clears it before adding the loaded
	 * album's pictures.
	 */
	public static ArrayList<PhotoBean> beans = new ArrayList<PhotoBean>();
	/**
	 * Album details from the load reply; they stay null in create mode and when loading fails, so
	 * showView then only sets the visibility label.
	 */
	private PhotosBean bean;
	/**
	 * Album id from the intent, sent as pid on save and as id on delete and load.
	 */
	private String id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photocreate);
		ViewUtils.inject(this);
		setStatuTop(main_statuTop);
		setStatuDark(this, false);
		// Both extras must be read before initView, which picks the title and buttons by mode.
		isCreate = getIntent().getBooleanExtra("isCreate", true);
		id = getIntent().getStringExtra("id");
		initView();
		if (!isCreate) {
			initData();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Both child screens are started with request code 1234, so results are told apart by
		// result code: 1235 brings a visibility type and 1233 a cover url. Any other result code
		// leaves the form unchanged.
		if (resultCode == 1235) {
			isChange = true;
			type = data.getIntExtra("type", 0);
			String view = type == 0 ? CsUtil
					.getString(R.string.photo_view1) : CsUtil
					.getString(R.string.cand2);
			photo_view.setText(view);
		} else if (resultCode == 1233) {
			isChange = true;
			url = data.getStringExtra("url");
			CsUtil.setGlide(url, R.mipmap.default_image, photo_first);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void initView() {
		if (isCreate) {
			titlebar_text.setText(CsUtil.getString(R.string.photo_add));
			titlebar_rightt.setVisibility(View.GONE);
			photo_submit.setVisibility(View.VISIBLE);
			photo_delete.setVisibility(View.GONE);
			photo_miss.setVisibility(View.GONE);
		} else {
			titlebar_text.setText(CsUtil.getString(R.string.photo_edit));
			titlebar_rightt.setText(CsUtil.getString(R.string.save));
			titlebar_rightt.setVisibility(View.VISIBLE);
			photo_submit.setVisibility(View.GONE);
			photo_delete.setVisibility(View.VISIBLE);
			photo_miss.setVisibility(View.VISIBLE);
		}
		titlebar_left.setOnClickListener(this);
		titlebar_right.setOnClickListener(this);
		photo_ll.setOnClickListener(this);
		photo_view.setOnClickListener(this);
		photo_setfirst.setOnClickListener(this);
		photo_submit.setOnClickListener(this);
		photo_delete.setOnClickListener(this);
		// The watcher is attached before showView, so filling in a loaded name also fires it and
		// sets isChange. Names are limited to 8 characters.
		photo_name.addTextChangedListener(new MyTextWatcher(photo_name, 8));
		showView();
	}

	private void showView() {
		if (bean != null) {
			photo_name.setText(bean.name);
			photo_name.setSelection(bean.name.length());
			// The server's view value is a numeric string, parsed here into type.
			type = Integer.parseInt(bean.view);
			url = bean.cover;
			if (!TextUtils.isEmpty(url)) {
				CsUtil.setGlide(url, R.mipmap.photo_bg, photo_first);
			}
		}
		String view = type == 0 ? CsUtil
				.getString(R.string.photo_view1) : CsUtil
				.getString(R.string.cand2);
		photo_view.setText(view);
	}

	@Override
	public void onClick(View v) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(titlebar_text.getWindowToken(), 0); // 强制隐藏键盘
		switch (v.getId()) {
		case R.id.titlebar_left:
			finish();
			break;
		case R.id.photo_setfirst:
			startActivityForResult(new Intent(this, PhotoUploadActivity.class)
					.putExtra("isReturn", true), 1234);
			break;
		// 设置查看权限
		case R.id.photo_view:
			startActivityForResult(
					new Intent(this, PhotoSetActivity.class).putExtra("type",
							type), 1234);
			break;
		case R.id.photo_submit:
			// 创建相册
			create();
			break;
		case R.id.photo_delete:
			// Delete asks for confirmation in a popup anchored to the delete button; only its yes
			// action calls delete.
			if (!isCreate) {
				PopupUtil.showLogoutView(PhotoCreateActivity.this,
						CsUtil.getString(R.string.info_photos), CsUtil
								.getString(R.string.yes), CsUtil.getString(R.string.no), photo_delete,// 弹出的view的父view
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						PopupUtil.closePopup();
						delete();
					}
				});
			}
			break;
		// 用于保存修改
		case R.id.titlebar_right:
			// Save sends nothing in create mode or unless isChange has been set.
			if (!isCreate) {
				if (isChange) {
					update();
				}
			}
			break;
		default:
			break;
		}
	}

	// 创建相册
	public void create() {
		String name = photo_name.getText().toString();
		// An empty name only shows a toast and sends no request.
		if (TextUtils.isEmpty(name)) {
			ToastUtil.showToastN(CsUtil.getString(R.string.photo_namet)
					+ CsUtil.getString(R.string.toastEmpty));
		} else {
			// The loading dialog is closed in both callbacks, on a network error and on any reply.
			showLoading();
			Map<String, String> map = new HashMap<String, String>();
			map.put("name", name);
			map.put("view", type + "");
			OkUtil.postAsyn("http://www.album-app.example/api/album/create", map,
					new OkUtil.ResultCallback<String>() {
						@Override
						public void onError(Request request, Exception e) {
							closeDialog();
							ToastUtil
									.showToastN(CsUtil.getString(R.string.netnone));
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
								// The screen closes only when the reply's code is 1; otherwise the
								// message toast is all the user sees and the form stays open for
								// another try.
								if (json.optInt("code") == 1) {
									finish();
								}
							} catch (JSONException e) {
								ToastUtil.showToastN(CsUtil
										.getString(R.string.seviceerror));
							}
						}
					});
		}
	}

	// 保存
	public void update() {
		String name = photo_name.getText().toString();
		if (TextUtils.isEmpty(name)) {
			ToastUtil.showToastN(CsUtil.getString(R.string.photo_namet)
					+ CsUtil.getString(R.string.toastEmpty));
		} else {
			Map<String, String> map = new HashMap<>();
			map.put("pid", id);
			map.put("name", name);
			map.put("view", type + "");
			// Without a chosen or loaded cover, the cover field is left out of the request.
			if (!TextUtils.isEmpty(url)) {
				map.put("cover", url);
			}
			OkUtil.postAsyn("http://www.album-app.example/api/album/setting", map,
					new OkUtil.ResultCallback<String>() {
						@Override
						public void onError(Request request, Exception e) {
							ToastUtil
									.showToastN(CsUtil.getString(R.string.netnone));
						}

						@Override
						public void onResponse(String response) {
							CsUtil.e("update: " + response);
							try {
								JSONObject json = new JSONObject(response);
								String msg = json.optString("msg");
								if (!TextUtils.isEmpty(msg)) {
									ToastUtil.showToastN(msg);
								}
								if (json.optInt("code") == 1) {
									finish();
								}
							} catch (JSONException e) {
								ToastUtil.showToastN(CsUtil
										.getString(R.string.seviceerror));
							}
						}
					});
		}
	}

	// 删除
	public void delete() {
		showLoading();
		Map<String, String> map = new HashMap<>();
		map.put("id", id);
		OkUtil.postAsyn("http://www.album-app.example/api/album/delete", map, new OkUtil.ResultCallback<String>() {
			@Override
			public void onError(Request request, Exception e) {
				closeDialog();
				ToastUtil.showToastN(CsUtil.getString(R.string.netnone));
			}

			@Override
			public void onResponse(String response) {
				closeDialog();
				CsUtil.e("delete: " + response);
				try {
					JSONObject json = new JSONObject(response);
					String msg = json.optString("msg");
					if (!TextUtils.isEmpty(msg)) {
						ToastUtil.showToastN(msg);
					}
					if (json.optInt("code") == 1) {
						// Returns result code 1235 to the starting screen before finishing.
						setResult(1235);
						finish();
					}
				} catch (JSONException e) {
					ToastUtil.showToastN(CsUtil.getString(R.string.seviceerror));
				}
			}
		});
	}

	// 初始化信息
	private void initData() {
		Map<String, String> map = new HashMap<>();
		map.put("id", id);
		OkUtil.postAsyn("http://www.album-app.example/api/album/picture", map, new OkUtil.ResultCallback<String>() {
			@Override
			public void onError(Request request, Exception e) {
				ToastUtil.showToastN(CsUtil.getString(R.string.netnone));
				Log.e("ssss", String.valueOf(e.getMessage()));
				showView();// 即使加载失败也直接显示不用等待
			}

			@Override
			public void onResponse(String response) {
				Log.e("ssss", "相册" + response);
				// The shared list is emptied at each reply, so pictures from an earlier load are
				// dropped even when this reply fails to parse.
				beans.clear();
				try {
					JSONObject json = new JSONObject(response);
					String msg = json.optString("msg");
					if (!TextUtils.isEmpty(msg)) {
						ToastUtil.showToastN(msg);
					}
					if (json.optInt("code") == 1) {
						// The reply is parsed a second time into PhotoData; its data may lack
						// album or list, and each is checked for null on its own.
						PhotoData data = JsonUtil.parseJsonToBean(response,
								PhotoData.class);
						if (data != null && data.data != null) {
							if (data.data.album != null) {
								bean = data.data.album;
							}
							if (data.data.list != null) {
								beans.addAll(data.data.list);
							}
						}
					}
				} catch (JSONException e) {
					ToastUtil.showToastN(CsUtil.getString(R.string.seviceerror));
				}
				showView();// 即使加载失败也直接显示不用等待
			}
		});
	}

	/**
	 * The base watcher's afterTextChanged runs first; this subclass then marks the form changed
	 * and cuts names longer than count.
	 */
	public class MyTextWatcher extends EmojiTextWatcher {
		public int count = 0;

		public MyTextWatcher(EditText mEditText, int count) {
			super(mEditText);
			this.count = count;
		}

		@Override
		public void afterTextChanged(Editable s) {
			super.afterTextChanged(s);
			isChange = true;
			// A count of 0 or less turns off the limit.
			if (count > 0) {
				// Example with count 8: a 10-character input is cut to its first 8 characters and
				// the cursor moves to position 8. Setting the shortened text fires this method
				// again, but at 8 characters it passes the check, so it does not loop.
				if (s.length() > count) {
					CharSequence newCharSequence = s.subSequence(0, count);
					ToastUtil.showToastN(CsUtil.getString(R.string.please_more)
							+ count + CsUtil.getString(R.string.please_ge));// 检测到字符超标后保留限定数量的字符
					edit.setText(newCharSequence);
					edit.setSelection(newCharSequence.length());// 把光标定位末尾
				}
			}
		}
	}

}
