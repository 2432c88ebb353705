/*
 * Shows the contact list with checkboxes so the user can pick friends for one of four server-side
 * flags chosen by the "type" extra, and returns the changes to the caller. onCreate reads the
 * extras, then initData loads and sorts contacts on a background thread, builds the adapter on the
 * UI thread and only then calls getFriends. getFriends fills existMembers with the friends whose
 * flag matches and copies them into oldList as the starting selection. Row taps toggle
 * existMembers and redraw the avatar strip, and save compares existMembers with oldList to build
 * comma-separated added and removed ids.
 */
package com.eldero.luolong.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.eldero.luolong.R;
import com.eldero.luolong.application.BaseActivity;
import com.eldero.luolong.beans.FriendBean;
import com.eldero.luolong.beans.FriendsData;
import com.eldero.luolong.beans.KeyBean;
import com.eldero.luolong.utils.CsUtil;
import com.eldero.luolong.utils.JsonUtil;
import com.eldero.luolong.utils.OkUtil;
import com.eldero.luolong.utils.SharedpUtil;
import com.eldero.luolong.utils.ToastUtil;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chatuidemo.DemoHelper;
import com.hyphenate.chatuidemo.adapter.EaseContactAdapter;
import com.hyphenate.chatuidemo.domain.EaseUser;
import com.hyphenate.chatuidemo.utils.EaseCommonUtils;
import com.hyphenate.chatuidemo.utils.EaseUserUtils;
import com.hyphenate.chatuidemo.widget.EaseSidebar;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.squareup.okhttp.Request;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ChooseFActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * 所有联系人名单
	 */
	private Map<String, EaseUser> contactMap;
	private PickContactAdapter contactAdapter;
	private List<EaseUser> peopleList = new ArrayList<EaseUser>();
	/**
	 * The current selection: seeded by getFriends, then edited by row taps.
	 */
	private List<String> existMembers = new ArrayList<String>();// 选中的人
	/**
	 * Filled on the background thread; row taps read it to keep blacklisted users from being
	 * unselected.
	 */
	private List<String> blackList;
	/**
	 * When true, save sends the whole selection as addList instead of only the new ids.
	 */
	private boolean isAll = false;
	/**
	 * Picks the server flag that marks a friend as selected: 1 is circle, 2 is circle_black, 3 is
	 * zone "0", and any other value is zone "1".
	 */
	protected int type;
	/**
	 * Selection as loaded from the server, used as the baseline for the diff in save.
	 */
	private List<String> oldList = new ArrayList<String>();

	@ViewInject(R.id.group_avatars)
	LinearLayout group_avatars;

	@ViewInject(R.id.group_list)
	ListView listView;

	@ViewInject(R.id.titlebar_left)
	LinearLayout titlebar_left;

	@ViewInject(R.id.titlebar_text)
	TextView titlebar_text;

	@ViewInject(R.id.titlebar_rightt)
	TextView titlebar_rightt;

	@ViewInject(R.id.titlebar_right)
	LinearLayout titlebar_right;
	
	@ViewInject(R.id.main_statuTop)
	View main_statuTop;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose);
		ViewUtils.inject(this);
		setStatuTop(main_statuTop);
		setStatuDark(this, false);
		
		// A missing extra gives 0, which falls into the last branch of getFriends (zone "1").
		type = getIntent().getIntExtra("type", 0);
		isAll = getIntent().getBooleanExtra("isAll", false);
		initView();
		initData();
	}

	public void initData() {
		showLoading();
		new Thread() {
			@Override
			public void run() {
				contactMap = DemoHelper.getInstance().getContactList();
				// A Hashtable is cloned, a shallow copy, so the loop walks a copy rather than the
				// helper's own table.
				if (contactMap instanceof Hashtable<?, ?>) {
					contactMap = (Map<String, EaseUser>) ((Hashtable<String, EaseUser>) contactMap).clone();
				}
				Iterator<Map.Entry<String, EaseUser>> iterator = contactMap.entrySet().iterator();
				blackList = EMClient.getInstance().contactManager().getBlackListUsernames();

				while (iterator.hasNext()) {
					Map.Entry<String, EaseUser> entry = iterator.next();
					// Skips the four fixed entry keys, which are not people.
					if (!entry.getKey().equals("item_new_friends")
							&& !entry.getKey().equals("item_groups") && !entry.getKey().equals("item_chatroom")
							&& !entry.getKey().equals("item_robots")) {
						EaseUser user = entry.getValue();
						// Replaces the nickname with the cached one stored under username plus
						// KeyBean.cachen, or "" if none is cached.
						user.setNickname(SharedpUtil.getString(user.getUsername() + KeyBean.cachen, ""));
						EaseCommonUtils.setUserInitialLetter(user);
						peopleList.add(user);
					}
				}
				// Same initial letter sorts by nickname; otherwise "#" goes after every letter and
				// other letters compare normally, so "A" < "B" < "#".
				Collections.sort(peopleList, new Comparator<EaseUser>() {
					@Override
					public int compare(EaseUser lhs, EaseUser rhs) {
						return lhs.getInitialLetter().equals(rhs.getInitialLetter())
								? lhs.getNickname().compareTo(rhs.getNickname())
								: ("#".equals(lhs.getInitialLetter()) ? 1
										: ("#".equals(rhs.getInitialLetter()) ? -1 : lhs.getInitialLetter().compareTo(rhs.getInitialLetter())));
					}
				});
				// getFriends runs only after contactMap is fully loaded and the adapter exists, so
				// its containsKey checks and notify calls see complete data.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						closeDialog();
						contactAdapter = new PickContactAdapter(ChooseFActivity.this, R.layout.em_row_contact_with_checkbox, peopleList);
						listView.setAdapter(contactAdapter);
						getFriends();
					}
				});

			}
		}.start();
	}

	private void getFriends() {
		Map<String, String> map = new HashMap<>();
		OkUtil.postAsyn("http://www.app.example/api/friend/index", map, new OkUtil.ResultCallback<String>() {
			@Override
			public void onError(Request request, Exception e) {
				ToastUtil.showToastN(CsUtil.getString(R.string.netnone));
				// On failure the selection and the baseline are both emptied.
				existMembers.clear();
				if (contactAdapter != null) {
					oldList.clear();
					oldList.addAll(existMembers);
					contactAdapter.notifyDataSetChanged();
				}
			}

			@Override
			public void onResponse(String response) {
				// Cleared first so a repeated call does not add an id twice.
				existMembers.clear();
				CsUtil.e(response);
				try {
					JSONObject json = new JSONObject(response);
					String msg = json.optString("msg");
					// The body is parsed only for code 1; otherwise the server message is shown if
					// it is not empty.
					if (json.optInt("code") == 1) {
						FriendsData data = JsonUtil.parseJsonToBean(response, FriendsData.class);
						if (data != null && data.data != null) {
							for (int i = 0; i < data.data.size(); i++) {
								FriendBean bean = data.data.get(i);
								if (type == 1) {
									// Each branch also requires the friend to be in contactMap, so
									// ids not in the local list are never preselected.
									if ("1".equals(bean.circle) && contactMap.containsKey(bean.friend_id)) {
										existMembers.add(bean.friend_id);
									}
								} else if (type == 2) {
									if ("1".equals(bean.circle_black) && contactMap.containsKey(bean.friend_id)) {
										existMembers.add(bean.friend_id);
									}
								} else if (type == 3) {
									if ("0".equals(bean.zone) && contactMap.containsKey(bean.friend_id)) {
										existMembers.add(bean.friend_id);
									}
								} else {
									if ("1".equals(bean.zone) && contactMap.containsKey(bean.friend_id)) {
										existMembers.add(bean.friend_id);
									}
								}

							}
						} else {
							ToastUtil.showToastN(CsUtil.getString(R.string.dataerror));
						}
					} else {
						if (!TextUtils.isEmpty(msg)) {
							ToastUtil.showToastN(msg);
						}
					}
				} catch (JSONException e) {
					ToastUtil.showToastN(CsUtil.getString(R.string.seviceerror));
				}

				// The baseline is reset to the server state after every response, so save reports
				// only changes made since this load.
				if (contactAdapter != null) {
					oldList.clear();
					oldList.addAll(existMembers);
					contactAdapter.notifyDataSetChanged();
				}
			}
		});
	}

	/**
	 * Adds checkbox handling and avatar-strip updates to the rows of the base contact adapter.
	 */
	private class PickContactAdapter extends EaseContactAdapter {

		public PickContactAdapter(Context context, int resource, List<EaseUser> users) {
			super(context, resource, users);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final View view = super.getView(position, convertView, parent);
			final String username = getItem(position).getUsername();
			final CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkbox);
			ImageView avatarView = (ImageView) view.findViewById(R.id.avatar);
			TextView nameView = (TextView) view.findViewById(R.id.name);
			LinearLayout ll = (LinearLayout) view.findViewById(R.id.ll);
			// Taps go to the whole row. A selected blacklisted user stays selected and a toast is
			// shown; any other selected user is removed, and an unselected one is added. The
			// avatar strip is rebuilt after each tap.
			ll.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (existMembers.contains(username)) {
						// 如果已经在黑名单里，点击无效
						if (blackList.contains(username)) {
							ToastUtil.showToastN(CsUtil.getString(R.string.user_already_in_contactlist));
						} else {
							existMembers.remove(username);
							checkBox.setChecked(false);
						}

					} else {
						existMembers.add(username);
						checkBox.setChecked(true);
					}
					addImage();
				}
			});
			EaseUserUtils.setNickAvatar(username, avatarView, nameView);
			// Redraws the avatar strip whenever the first row is drawn, for example after
			// notifyDataSetChanged.
			if (position == 0) {
				addImage();
			}
			// Recycled row views keep their old check state, so it is set again from existMembers
			// on every bind.
			if (checkBox != null) {
				// 选中狀態改變
				if (existMembers.contains(username)) {
					checkBox.setChecked(true);
				} else {
					checkBox.setChecked(false);
				}
			}

			return view;
		}

	}

	private void initView() {
		titlebar_rightt.setText(CsUtil.getString(R.string.yes));
		titlebar_text.setText(CsUtil.getString(R.string.Select_the_contact));
		titlebar_rightt.setVisibility(View.VISIBLE);
		titlebar_left.setOnClickListener(this);
		titlebar_right.setOnClickListener(this);
		EaseSidebar sidebar = (EaseSidebar) findViewById(R.id.group_sidebar);
		sidebar.setListView(listView);
	}

	@Override
	public void onClick(View v) {
		// Hides the keyboard before handling any title-bar click.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(titlebar_text.getWindowToken(), 0);
		switch (v.getId()) {
		case R.id.titlebar_left:
			finish();
			break;
		case R.id.titlebar_right:
			save();
		default:
			break;
		}

	}

	public void save() {
		// Both lists stay null when nothing was added or removed, so the result extras can be
		// null.
		String addList = null;
		String subList = null;

		// Example: oldList [a, b] and existMembers [b, c] give addList "c" and subList "a".
		for (int i = 0; i < existMembers.size(); i++) {
			String em = existMembers.get(i);
			if (!oldList.contains(em)) {
				if (TextUtils.isEmpty(addList)) {
					addList = em;
				} else {
					addList += "," + em;
				}
			}
		}
		for (int i = 0; i < oldList.size(); i++) {
			String em = oldList.get(i);
			if (!existMembers.contains(em)) {
				if (TextUtils.isEmpty(subList)) {
					subList = em;
				} else {
					subList += "," + em;
				}
			}
		}

		// With isAll, the example gives addList "b,c", and an empty selection gives "". subList is
		// left as computed.
		if (isAll) {
			addList = "";
			for (int i = 0; i < existMembers.size(); i++) {
				String em = existMembers.get(i);
				if (TextUtils.isEmpty(addList)) {
					addList = em;
				} else {
					addList += "," + em;
				}
			}
		}
		// The caller gets result code 1235 with both comma-separated strings.
		setResult(1235, new Intent().putExtra("addList", addList).putExtra("subList", subList));
		finish();
	}

	/**
	 * Rebuilds the strip with one avatar per selected id, in selection order.
	 */
	private void addImage() {
		group_avatars.removeAllViews();
		for (int i = 0; i < existMembers.size(); i++) {
			ImageView image = new ImageView(this);
			group_avatars.addView(image);
			// The params are read after addView because adding the view to the LinearLayout is
			// what gives it LinearLayout.LayoutParams to cast.
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) image.getLayoutParams();
			layoutParams.width = (int) CsUtil.getDimension(R.dimen.main_title);
			layoutParams.height = (int) CsUtil.getDimension(R.dimen.main_title);
			layoutParams.gravity = Gravity.CENTER_VERTICAL;
			int padd = (int) CsUtil.getDimension(R.dimen.main_padding);
			layoutParams.setMargins(padd, padd, padd, padd);
			image.setLayoutParams(layoutParams);
			image.setScaleType(ImageView.ScaleType.FIT_XY);
			EaseUserUtils.setNickAvatar(existMembers.get(i), image, null);
		}
	}

	@Override
	public void back(View view) {
		finish();
	}

}
