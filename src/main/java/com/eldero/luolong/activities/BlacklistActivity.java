/*
 * Shows the chat SDK's blacklist as a sorted, searchable contact list and lets the user take
 * people off it. Each onResume calls initData, which rebuilds the shared users list from the SDK's
 * blacklisted usernames and cached nicknames, sorts it and refills the adapter with a copy. The
 * search button filters that same list into the adapter and toggles back to the full list.
 * removeBlack asks for confirmation, removeOutBlacklist removes the user through the SDK on a
 * worker thread, and on success the UI thread reloads the list and then black reports the change
 * to the server.
 */
package com.eldero.luolong.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.eldero.cs.other.EmojiTextWatcher;
import com.eldero.luolong.R;
import com.eldero.luolong.application.BaseActivity;
import com.eldero.luolong.beans.KeyBean;
import com.eldero.luolong.utils.CsUtil;
import com.eldero.luolong.utils.OkUtil;
import com.eldero.luolong.utils.SharedpUtil;
import com.eldero.luolong.utils.ToastUtil;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chatuidemo.adapter.EaseContactAdapter;
import com.hyphenate.chatuidemo.domain.EaseUser;
import com.hyphenate.chatuidemo.utils.EaseCommonUtils;
import com.hyphenate.chatuidemo.utils.EaseUserUtils;
import com.hyphenate.chatuidemo.widget.EaseSidebar;
import com.hyphenate.exceptions.HyphenateException;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.squareup.okhttp.Request;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BlacklistActivity extends BaseActivity implements View.OnClickListener {
	@ViewInject(R.id.list)
	ListView listView;
	@ViewInject(R.id.black_clear)
	ImageView black_clear;
	@ViewInject(R.id.black_submit)
	TextView black_submit;
	@ViewInject(R.id.black_edit)
	EditText black_edit;
	@ViewInject(R.id.titlebar_left)
	LinearLayout titlebar_left;
	@ViewInject(R.id.titlebar_text)
	TextView titlebar_text;
	@ViewInject(R.id.main_statuTop)
	View main_statuTop;

	/**
	 * Only ever filled with copies of users, so clearing or filtering the adapter never empties
	 * the full list.
	 */
	private EaseContactAdapter adapter;
	// 搜索
	private boolean isSearch = false;
	/**
	 * Full sorted blacklist rebuilt by initData; both the search filter and the cancel path read
	 * from it.
	 */
	private List<EaseUser> users = new ArrayList<EaseUser>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_black_list);
		ViewUtils.inject(this);
		setStatuTop(main_statuTop);
		setStatuDark(this, false);
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads on every resume, so changes made while another screen was on top show up on
		// return.
		initData();
	}
	private void initView() {
		titlebar_text.setText(CsUtil.getString(R.string.black_item));
		titlebar_left.setOnClickListener(this);
		black_submit.setOnClickListener(this);
		EaseSidebar sidebar = (EaseSidebar) findViewById(R.id.group_sidebar);
		sidebar.setListView(listView);
		black_edit.addTextChangedListener(new EmojiTextWatcher(black_edit));
		// Starts empty; the real rows arrive in initData, which runs in onResume after onCreate.
		adapter = new EaseContactAdapter(this, 0, new ArrayList<EaseUser>(users));
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes the adapter's current rows, which after a search are the
				// filtered ones, so the opened profile is the row actually tapped.
				startActivityForResult(new Intent(BlacklistActivity.this, UserProfileActivity.class).putExtra("username", adapter.getItem(position).getUsername()), 1234);
			}
		});
	}

	private void initData() {
		List<String> blacklist = EMClient.getInstance().contactManager().getBlackListUsernames();
		// Cleared first so repeated resumes don't append the same users again.
		users.clear();
		for (int i = 0; i < blacklist.size(); i++) {
			EaseUser easeUser = new EaseUser(blacklist.get(i));
			easeUser.setNickname(SharedpUtil.getString(easeUser+ KeyBean.cachen, ""));
			EaseCommonUtils.setUserInitialLetter(easeUser);
			users.add(easeUser);
		}

		// Orders by initial letter with "#" after every other letter, then by nickname within one
		// letter; e.g. initials B, #, A sort to A, B, #.
		Collections.sort(users, new Comparator<EaseUser>() {
			@Override
			public int compare(EaseUser lhs, EaseUser rhs) {
				if(lhs.getInitialLetter().equals(rhs.getInitialLetter())){
					return lhs.getNickname().compareTo(rhs.getNickname());
				}else{
					if("#".equals(lhs.getInitialLetter())){
						return 1;
					}else if("#".equals(rhs.getInitialLetter())){
						return -1;
					}
					return lhs.getInitialLetter().compareTo(rhs.getInitialLetter());
				}

			}
		});
		// Replaces the adapter rows with a fresh copy of the sorted list.
		adapter.clear();
		adapter.addAll(new ArrayList<EaseUser>(users));
		adapter.notifyDataSetChanged();
		registerForContextMenu(listView);
	}

	/**
	 * id is the chat username handed on to removeOutBlacklist once the user confirms.
	 */
	public void removeBlack(final String id) {
		showYesNo(CsUtil.getString(R.string.move_out_backlist), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closeDialog();
				removeOutBlacklist(id);
			}
		});
	}

	void removeOutBlacklist(final String tobeRemoveUser) {

		final ProgressDialog pd = new ProgressDialog(this);
		pd.setMessage(getString(R.string.be_removing));
		pd.setCanceledOnTouchOutside(false);
		pd.show();
		// The SDK removal call is synchronous and may throw, so it runs on a worker thread and
		// posts dialog dismissal and refresh back with runOnUiThread.
		new Thread(new Runnable() {
			@Override
			public void run() {

				try {
					// remove user from black list
					EMClient.getInstance().contactManager().removeUserFromBlackList(tobeRemoveUser);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							pd.dismiss();
							// refresh the blacklist
							initData();
							// The server is told only after the SDK removal succeeded; on failure
							// only the toast shows and no request is sent.
							black(tobeRemoveUser);
						}
					});
				} catch (final HyphenateException e) {
					e.printStackTrace();
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							pd.dismiss();
							Toast.makeText(getApplicationContext(),R.string.Removed_from_the_failure, Toast.LENGTH_SHORT).show();
						}
					});
				}
			}
		}).start();

	}
	//黑名单设置进官方服务器
	public void black(String user_id){
		// Sends field "black" with value "0" for this user id to the friend rule endpoint.
		Map<String, String> map = new HashMap<>();
		map.put("id",user_id);
		map.put("field","black");
		map.put("value","0");
		OkUtil.postAsyn("http://www.social-app.example/api/friend/set_rule", map, new OkUtil.ResultCallback<String>() {
			@Override
			public void onError(Request request, Exception e) {
				ToastUtil.showToastN(CsUtil.getString(R.string.netnone));
				closeDialog();
			}
			@Override
			public void onResponse(String response) {
				// The dialog closes on both outcomes; a non-empty msg from the server is shown
				// as-is, and a body that isn't JSON shows the service error toast.
				closeDialog();
				CsUtil.e("black: "+response);
				try {
					JSONObject jsonObject = new JSONObject(response);
					String data = jsonObject.optString("msg");
					if(!TextUtils.isEmpty(data)){
						ToastUtil.showToastN(data);
					}
				} catch (JSONException e) {
					ToastUtil.showToastN(CsUtil.getString(R.string.seviceerror));
				}
			}
		});
	}

	@Override
	public void onClick(View v) {

		//隐藏键盘
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// Hides the keyboard before any button action, using the title view's window token.
		imm.hideSoftInputFromWindow(titlebar_text.getWindowToken(), 0);

		switch (v.getId()) {
			case R.id.black_submit:
				// The button toggles: in search mode it reads cancel and restores the full list,
				// otherwise it filters.
				if (isSearch) {
					isSearch = false;
					black_edit.setText("");
					black_submit.setText(CsUtil.getString(R.string.search));
					adapter.clear();
					adapter.addAll(new ArrayList<EaseUser>(users));
					adapter.notifyDataSetChanged();
				}else{
					String str = black_edit.getText().toString();
					// An empty query still runs the filter below, but since every string contains
					// "" it shows the whole list and stays out of search mode.
					if (!TextUtils.isEmpty(str)) {
						isSearch = true;
						black_submit.setText(CsUtil.getString(R.string.cancel));
					}
					List<EaseUser> temp = new ArrayList<EaseUser>();
					for (int i = 0; i < users.size(); i++) {
						// Case-sensitive substring match on nickname; e.g. query "an" matches
						// "Jane" but not "ANN".
						if(users.get(i).getNickname().contains(str)){
							temp.add(users.get(i));
						}
					}
					adapter.clear();
					adapter.addAll(new ArrayList<EaseUser>(temp));
					adapter.notifyDataSetChanged();
				}
				break;
			case R.id.titlebar_left:
				finish();
				break;
		}
	}

	/**
	 * Contact adapter variant that fills each row's name and avatar from the username, opens the
	 * profile on tap, and while searching hides rows whose shown name lacks the search text.
	 */
	private class BlacklistAdapter extends EaseContactAdapter{

		public BlacklistAdapter(Context context, int resource, List<EaseUser> objects) {
			super(context, resource, objects);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = super.getView(position, convertView, parent);
			final String username = getItem(position).getUsername();
			LinearLayout item = (LinearLayout) view.findViewById(R.id.itemClick);
			TextView name = (TextView) view.findViewById(R.id.name);
			ImageView avatar = (ImageView) view.findViewById(R.id.avatar);
			EaseUserUtils.setNickAvatar(username, avatar, name);

			item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startActivityForResult(new Intent(BlacklistActivity.this, UserProfileActivity.class).putExtra("username", username), 1234);

				}
			});
			// Reads the live edit text, so the filter uses whatever is typed now rather than the
			// query that started the search.
			String str = black_edit.getText().toString();
			if (isSearch) {
				String nameStr = name.getText().toString();
				if (nameStr.contains(str)) {
					item.setVisibility(View.VISIBLE);
				} else {
					item.setVisibility(View.GONE);
				}
			} else {
				item.setVisibility(View.VISIBLE);
			}

			return convertView;
		}
	}

}
