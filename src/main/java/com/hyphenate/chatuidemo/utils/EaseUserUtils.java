/*
 * Fills chat views with a user's avatar, display name and signature, and fills a group's nine-grid
 * avatar, mostly from values cached in shared preferences under an id plus a KeyBean suffix.
 * setNickAvatar reads the cache first. When the cached name is empty and fetching is allowed, it
 * posts the id through getInfo. That callback writes the cache and calls setNickAvatar again with
 * fetching off, so one call makes at most one request. When cached values are shown, a known local
 * contact with an empty nickname is saved again with the cached name and avatar.
 */
package com.hyphenate.chatuidemo.utils;

import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.eldero.luolong.R;
import com.eldero.luolong.application.CSApplication;
import com.eldero.luolong.beans.FriendBean;
import com.eldero.luolong.beans.FriendData;
import com.eldero.luolong.beans.GroupData;
import com.eldero.luolong.beans.HttpUrl;
import com.eldero.luolong.beans.KeyBean;
import com.eldero.luolong.utils.CsUtil;
import com.eldero.luolong.utils.JsonUtil;
import com.eldero.luolong.utils.OkUtil;
import com.eldero.luolong.utils.SharedpUtil;
import com.eldero.luolong.utils.ToastUtil;
import com.eldero.luolong.views.NineGrideView;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.chatuidemo.DemoHelper;
import com.hyphenate.chatuidemo.EaseUI;
import com.hyphenate.chatuidemo.db.UserDao;
import com.hyphenate.chatuidemo.domain.EaseUser;
import com.squareup.okhttp.Request;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class EaseUserUtils {
    
    /**
     * Read from EaseUI once, when the class is first loaded.
     */
    static EaseUI.EaseUserProfileProvider userProvider = EaseUI.getInstance().getUserProfileProvider();
    
	/**
	 * get EaseUser according username
	 */
	public static EaseUser getUserInfo(String username){
		// Without a provider no lookup happens and the caller gets null.
		if(userProvider != null)
			return userProvider.getUser(username);
		
		return null;
	}
	
	/**
	 * Fetches the profile and caches it, then redraws the views through setNickAvatar with isGet
	 * false, so a failed or empty result cannot start another request.
	 */
	private static void getInfo(final String id, final ImageView avatar, final TextView name,final TextView geView){
		Map<String, String> map = new HashMap<>();
		map.put("id",id);
		OkUtil.postAsyn("https://www.service.example/api/friend/user_info", map, new OkUtil.ResultCallback<String>() {
			@Override
			public void onError(Request request, Exception e) {
				// On network failure the views are still filled from whatever is cached, which may
				// be empty strings.
				setNickAvatar(id, avatar, name, geView,false);
			}

			@Override
			public void onResponse(String response) {
				try {
					JSONObject json = new JSONObject(response);
					String msg = json.optString("msg");
					int code = json.optInt("code");
					// Only code 1 counts as success; any other code shows the server's msg as a
					// toast when it is non-empty.
					if (code == 1) {
						FriendData data = JsonUtil.parseJsonToBean(response, FriendData.class);
						if (data != null && data.data != null) {
							FriendBean bean = data.data;
							// The display name falls back in order: me_set.remark, nickname,
							// account, then mobile; e.g. an empty remark with nickname "Ann" gives
							// "Ann".
							String cachen;
							if (bean.me_set != null && !TextUtils.isEmpty(bean.me_set.remark)){
								cachen = bean.me_set.remark;
							}else if (!TextUtils.isEmpty(bean.nickname)){
								cachen = bean.nickname;
							}else if (!TextUtils.isEmpty(bean.account)){
								cachen = bean.account;
							}else{
								cachen = bean.mobile;
							}
							// Each value is keyed by the profile id plus a KeyBean suffix, the
							// same keys setNickAvatar reads.
							SharedpUtil.putString(bean.id + KeyBean.circle_bg, bean.circle_bg);
							SharedpUtil.putString(bean.id + KeyBean.zone_bg, bean.zone_bg);
							SharedpUtil.putString(bean.id + KeyBean.cachea,bean.avatar);
							SharedpUtil.putString(bean.id + KeyBean.cachen,cachen);
							SharedpUtil.putString(bean.id + KeyBean.cacheg,bean.sign);
						}
					}else{
						if(!TextUtils.isEmpty(msg)){
							ToastUtil.showToastN(msg);
						}
					}
				} catch (JSONException e1) {
				}
				// Runs after success, an error code or a parse failure alike, since JSONException
				// is swallowed above.
				setNickAvatar(id, avatar, name, geView,false);
			}
		});
	}
	/**
	 * set user nickname and avatar
	 */
	public static void setNickAvatar(String username, ImageView imageView, TextView textView) {
		setNickAvatar(username, imageView, textView, null);
	}
	/**
	 * Defaults isGet to true, so an uncached name triggers one fetch.
	 */
	public static void setNickAvatar(String username, ImageView imageView, TextView textView,TextView geView) {
		setNickAvatar(username, imageView, textView, geView, true);
    }
	public static void setNickAvatar(String username, ImageView imageView, TextView textView,TextView geView, boolean isGet) {
		// The "admin" account gets a fixed icon and string, with no cache or network use.
		if ("admin".equals(username)){
			if (imageView != null)
				CsUtil.setGlide(R.mipmap.kfz, R.mipmap.default_avatar, imageView);
			if (textView != null)
				textView.setText(CsUtil.getString(R.string.admin));
		}else{
			String cachea = SharedpUtil.getString(username + KeyBean.cachea, "");
			String cachen = SharedpUtil.getString(username + KeyBean.cachen, "");
			String cacheg = SharedpUtil.getString(username + KeyBean.cacheg, "");
			// Only an empty cached name starts a fetch; a cached avatar or signature alone does
			// not. The views stay untouched until the callback returns.
			if (TextUtils.isEmpty(cachen) && isGet){
				getInfo(username, imageView, textView,geView);
			}else{
				if (imageView != null)
					CsUtil.setGlide(cachea, R.mipmap.default_avatar, imageView);
				if (textView != null)
					textView.setText(cachen);
				if (geView != null)
					geView.setText(cacheg);
				// A known contact whose nickname is empty is saved again with the cached name,
				// avatar and initial letter.
				Map<String, EaseUser> localUsers = DemoHelper.getInstance().getContactList();
				if(localUsers!=null && !TextUtils.isEmpty(username)){
					if (localUsers.containsKey(username)) {
						EaseUser user = localUsers.get(username);
						if (TextUtils.isEmpty(user.getNickname())) {
							//如果获取到的昵称是空的话则设置存的
							UserDao mUserDao = new UserDao(CSApplication.getContext());
							EaseUser userbean = new EaseUser(username);
							userbean.setNickname(cachen);
							userbean.setAvatar(cachea);
							EaseCommonUtils.setUserInitialLetter(userbean);
							mUserDao.saveContact(userbean);
						}
					}
				}
			}
		}
    }
	/**
	 * set group avatar
	 */
	public static void setGroupAvatar(final String groupId,NineGrideView mNineGrideView) {
		setGroupAvatar(groupId, mNineGrideView, true);
	}
	public static void setGroupAvatar(final String groupId,NineGrideView mNineGrideView, boolean isGet) {
		// If the chat client has no local copy of the group, the grid is left unchanged.
		ArrayList<String> list = new ArrayList<>();
		EMGroup group = EMClient.getInstance().groupManager().getGroup(groupId);
		if (group != null) {
			String owner = group.getOwner();
			List<String> adminList = group.getAdminList();
			List<String> members = group.getMembers();
			ArrayList<String> list1 = new ArrayList<>();
			// Order is owner, admins, then members, one URL per entry; e.g. owner a, admin b and
			// members c, d give four URLs in that order.
			list1.add(owner);
			list1.addAll(adminList);
			list1.addAll(members);
			for (int i = 0; i < list1.size(); i++) {
				list.add(HttpUrl.getPhoto(list1.get(i)));
			}
			mNineGrideView.setUrls(list);
		}
	}

	/**
	 * Posts the group id, stores the returned list re-serialised as JSON under groupId plus the
	 * cachea suffix, then redraws with isGet false.
	 */
	private static void getInfo(final String groupId, final NineGrideView mNineGrideView) {
		Map<String, String> map = new HashMap<>();
		map.put("groupid", groupId);
		OkUtil.postAsyn("https://www.service.example/api/group/avatar", map, new OkUtil.ResultCallback<String>() {
			@Override
			public void onError(Request request, Exception e) {
				setGroupAvatar(groupId, mNineGrideView, false);
			}

			@Override
			public void onResponse(String response) {
				try {
					JSONObject json = new JSONObject(response);
					String msg = json.optString("msg");
					int code = json.optInt("code");
					if (code == 1) {
						GroupData data = JsonUtil.parseJsonToBean(response, GroupData.class);
						if (data != null && data.data != null) {
							String avatars = JsonUtil.parseListToJson(data.data);
							SharedpUtil.putString(groupId + KeyBean.cachea, avatars);
						}
					}else{
						if(!TextUtils.isEmpty(msg)){
							ToastUtil.showToastN(msg);
						}
					}
				} catch (JSONException e) {
				}
				// Reached after success, an error code or a JSONException alike.
				setGroupAvatar(groupId, mNineGrideView, false);
			}
		});
	}
}
