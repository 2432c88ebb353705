/*
 * Shows a chat contact's settings screen with three toggles (two per-friend rules and a blacklist
 * switch) and a two-step delete flow, using the passed-in user_id for every call. Toggle taps post
 * the new value to a rule endpoint through black(), which changes a toggle's selected state only
 * when the server replies with code 1. Blacklist changes and contact deletion first run the chat
 * SDK call on a background thread, then return to the UI thread to send the matching server
 * request. Deletion clears the SDK, local database and in-memory contact entries before telling
 * the server, and the screen closes once the server call ends.
 */
package com.eldero.luolong.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.eldero.luolong.R;
import com.eldero.luolong.application.BaseActivity;
import com.eldero.luolong.utils.CsUtil;
import com.eldero.luolong.utils.OkUtil;
import com.eldero.luolong.utils.ToastUtil;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chatuidemo.DemoHelper;
import com.hyphenate.chatuidemo.db.UserDao;
import com.hyphenate.exceptions.HyphenateException;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.squareup.okhttp.Request;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UserSetActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * These strings are sent as the "field" parameter of the rule request; black() compares the
	 * request's type against BLACK, NOT_LET_Q and NOT_SEE_Q to decide which toggle to update.
	 */
	public static final String BLACK = "black";
	public static final String NOT_LET_Q = "circle";
	public static final String NOT_SEE_Q = "circle_black";
	public static final String NOT_LET_Z = "zone";
	public static final String NOT_SEE_Z = "zone_black";

	@ViewInject(R.id.userset_delete)
	TextView userset_delete;
	@ViewInject(R.id.userset_nome)
	ImageView userset_nome;
	@ViewInject(R.id.userset_nohe)
	ImageView userset_nohe;
	@ViewInject(R.id.userset_addblack)
	ImageView userset_addblack;
	@ViewInject(R.id.userset_miss)
	LinearLayout userset_miss;
	@ViewInject(R.id.userset_deletey)
	TextView userset_deletey;
	@ViewInject(R.id.userset_cancel)
	TextView userset_cancel;
	@ViewInject(R.id.titlebar_left)
	LinearLayout titlebar_left;
	@ViewInject(R.id.titlebar_text)
	TextView titlebar_text;
	
	@ViewInject(R.id.main_statuTop)
	View main_statuTop;

	/**
	 * Set from the "user_id" intent extra; it is null if the extra is missing, and every SDK call
	 * and server request here uses it.
	 */
	private String user_id;
	private int black;
	private int qnotlet;
	private int qnotsee;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_userset);
		ViewUtils.inject(this);
		setStatuTop(main_statuTop);
		setStatuDark(this,false);

		user_id = getIntent().getStringExtra("user_id");
		// Each missing integer extra defaults to 0, so a rule toggle starts selected only when its
		// extra is exactly 1.
		black = getIntent().getIntExtra("black", 0);
		qnotlet = getIntent().getIntExtra("qnotlet", 0);
		qnotsee = getIntent().getIntExtra("qnotsee", 0);
		initView();
		
	}

	@Override
	protected void onResume() {
		super.onResume();

	}
	private void initView() {
		titlebar_text.setText(CsUtil.getString(R.string.set));
		titlebar_left.setOnClickListener(this);
		userset_nome.setOnClickListener(this);
		userset_nohe.setOnClickListener(this);
		userset_addblack.setOnClickListener(this);
		userset_delete.setOnClickListener(this);
		userset_miss.setOnClickListener(this);
		userset_deletey.setOnClickListener(this);
		userset_cancel.setOnClickListener(this);

		// The blacklist toggle takes its state from the SDK's blacklist, not from an intent extra.
		userset_addblack.setSelected(EMClient.getInstance().contactManager()
				.getBlackListUsernames().contains(user_id));
		userset_nome.setSelected(qnotlet == 1);
		userset_nohe.setSelected(qnotsee == 1);
	}
	@Override
	public void onClick(View v) {
		// The soft keyboard is hidden before any click is handled, whichever view was tapped.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(titlebar_text.getWindowToken(), 0);
		switch (v.getId()) {
		case R.id.titlebar_left:
			finish();
			break;
		case R.id.userset_nome:

			// Sends the opposite of the current state. The toggle itself shows the sent value only
			// after the server answers with code 1.
			black(NOT_LET_Q, !userset_nome.isSelected());

			break;
		case R.id.userset_nohe:

			black(NOT_SEE_Q, !userset_nohe.isSelected());

			break;
		case R.id.userset_addblack:
			// An unselected toggle means the user is not yet blacklisted, so the tap adds; a
			// selected one removes. In both cases the SDK call runs first and the server sync
			// follows.
			if (!userset_addblack.isSelected()) {
				moveToBlacklist();
			} else {
				removeOutBlacklist();
			}
			break;
		case R.id.userset_delete:
			// Tapping delete only reveals the confirmation panel; the contact is removed only
			// through the userset_deletey tap.
			if (!userset_miss.isShown()) {
				userset_miss.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.userset_miss:
			userset_miss.setVisibility(View.GONE);
			break;
		case R.id.userset_deletey:
			userset_miss.setVisibility(View.GONE);

			deleteContact();

			break;
		case R.id.userset_cancel:
			userset_miss.setVisibility(View.GONE);
			break;
		}
	}

	// 禁止屏蔽
	public void black(final String type, final boolean black) {
		// Posts id, field and a "1"/"0" value; for example, tapping an unselected userset_nome
		// sends field "circle" with value "1".
		Map<String, String> map = new HashMap<String, String>();
		map.put("id", user_id);
		map.put("field", type);
		if (black) {
			map.put("value", "1");
		} else {
			map.put("value", "0");
		}

		OkUtil.postAsyn("https://www.api-host.example/api/friend/set_rule", map,
				new OkUtil.ResultCallback<String>() {

					@Override
					public void onError(Request request, Exception e) {
						ToastUtil.showToastN(CsUtil.getString(R.string.netnone));
						closeDialog();

					}

					@Override
					public void onResponse(String response) {
						closeDialog();
						CsUtil.e("black: " + response);

						try {

							JSONObject json = new JSONObject(response);
							String msg = json.optString("msg");
							if (!TextUtils.isEmpty(msg)) {
								ToastUtil.showToastN(msg);
							}

							// Only code 1 counts as success; optInt gives 0 when "code" is absent,
							// so a reply without a code leaves every toggle unchanged, though any
							// "msg" is still shown.
							int code = json.optInt("code");
							if (code == 1) {

								// For the blacklist the toggle re-reads the SDK list instead of
								// using the sent flag, so it reflects the SDK state set by the
								// earlier add or remove.
								if (BLACK.equals(type)) {
									userset_addblack
											.setSelected(EMClient
													.getInstance()
													.contactManager()
													.getBlackListUsernames()
													.contains(user_id));
								} else if (NOT_LET_Q.equals(type)) {
									userset_nome.setSelected(black);
								} else if (NOT_SEE_Q.equals(type)) {
									userset_nohe.setSelected(black);
								}
							}

						} catch (JSONException e) {
							ToastUtil.showToastN(CsUtil
									.getString(R.string.seviceerror));
						}

					}
				});
	}

	// 加入黑名单
	protected void moveToBlacklist() {

		// The strings are read here on the UI thread and captured as finals so the worker thread's
		// UI callbacks can use them.
		final ProgressDialog pd = new ProgressDialog(this);
		final String st1 = getResources().getString(
				R.string.Is_moved_into_blacklist);
		final String st2 = getResources().getString(
				R.string.Move_into_blacklist_success);
		final String st3 = getResources().getString(
				R.string.Move_into_blacklist_failure);
		pd.setMessage(st1);
		pd.setCanceledOnTouchOutside(false);
		pd.show();
		// The SDK call runs off the main thread; dialog and toast updates go through
		// runOnUiThread. The server sync black(BLACK, true) is sent only when the SDK call did not
		// throw.
		new Thread(new Runnable() {
			public void run() {
				try {
					// 加入到黑名单
					EMClient.getInstance().contactManager()
							.addUserToBlackList(user_id, false);
					runOnUiThread(new Runnable() {
						public void run() {
							pd.dismiss();
							ToastUtil.showToastN(st2);

							black(BLACK, true);

						}
					});
				} catch (HyphenateException e) {
					e.printStackTrace();
					runOnUiThread(new Runnable() {
						public void run() {
							pd.dismiss();
							ToastUtil.showToastN(st3);
						}
					});
				}
			}
		}).start();
	}

	// 黑名单
	void removeOutBlacklist() {
		final ProgressDialog pd = new ProgressDialog(this);
		pd.setMessage(getString(R.string.be_removing));
		pd.setCanceledOnTouchOutside(false);
		pd.show();
		// Mirrors moveToBlacklist: on success it syncs black(BLACK, false); on a
		// HyphenateException it only shows a failure toast and the toggle keeps its state.
		new Thread(new Runnable() {
			public void run() {
				try {
					// 移出黑名单
					EMClient.getInstance().contactManager()
							.removeUserFromBlackList(user_id);
					
					runOnUiThread(new Runnable() {
						public void run() {
							pd.dismiss();
							ToastUtil.showToastN(getResources().getString(
									R.string.Removed_from_the_success));
							black(BLACK, false);
						}
					});
				} catch (HyphenateException e) {
					e.printStackTrace();
					runOnUiThread(new Runnable() {
						public void run() {
							pd.dismiss();
							Toast.makeText(getApplicationContext(), R.string.Removed_from_the_failure, Toast.LENGTH_SHORT).show();
						}
					});
				}
			}
		}).start();

	}

	// 删除好友
	public void delete() {
		// Sends friend_id to the delete endpoint. On a network error or any reply, the activity
		// finishes, so the screen closes whatever the server answered.
		Map<String, String> map = new HashMap<String, String>();
		map.put("friend_id", user_id);
		OkUtil.postAsyn("https://www.api-host.example/api/friend/delete", map,
				new OkUtil.ResultCallback<String>() {

					@Override
					public void onError(Request request, Exception e) {
						ToastUtil.showToastN(CsUtil.getString(R.string.netnone));
						closeDialog();
						finish();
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

							// The code is read but does not change the flow; the finish() below
							// runs after parsing succeeds or after a JSONException.
							json.optInt("code");

						} catch (JSONException e) {
							ToastUtil.showToastN(CsUtil
									.getString(R.string.seviceerror));
						}
						finish();

					}
				});
	}

	private void deleteContact() {
		// The loading indicator opened here is closed by closeDialog() in delete()'s callbacks or
		// in the failure branch below.
		showLoading();

		new Thread(new Runnable() {

			@Override
			public void run() {
				try {

					// 删除环信好友
					EMClient.getInstance().contactManager()
							.deleteContact(user_id);

					// 删除本地联系人列表
					UserDao dao = new UserDao(UserSetActivity.this);
					// Steps run in order: SDK contact, then the local database row, then the
					// in-memory list. If one throws, the later steps are skipped and the server is
					// never called.
					dao.deleteContact(user_id);
					// 删除内存中好友列表
					DemoHelper.getInstance().getContactList().remove(user_id);
					
					// delete() is started from the UI thread because its callbacks touch views and
					// finish the activity.
					runOnUiThread(new Runnable() {
						public void run() {
							delete();
						}
					});

				} catch (Exception e) {
					// Catches any exception, so a database or list error takes the same path as an
					// SDK failure: the dialog closes, the message is appended to the toast, and
					// the screen stays open.
					runOnUiThread(new Runnable() {
						public void run() {
							closeDialog();
							String st2 = getResources().getString(
									R.string.Delete_failed);
							Toast.makeText(UserSetActivity.this,
									st2 + e.getMessage(),
									Toast.LENGTH_LONG).show();
						}
					});

				}
			}
		}).start();
	}
}
