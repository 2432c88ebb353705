package com.hyphenate.chatuidemo;

import com.eldero.luolong.activities.LoginActivity;
import com.eldero.luolong.application.CSApplication;
import com.eldero.luolong.beans.FriendData;
import com.eldero.luolong.beans.KeyBean;
import com.eldero.luolong.utils.CsUtil;
import com.eldero.luolong.utils.JsonUtil;
import com.eldero.luolong.utils.OkUtil;
import com.eldero.luolong.utils.SharedpUtil;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chatuidemo.db.UserDao;
import com.hyphenate.chatuidemo.domain.EaseUser;
import com.hyphenate.chatuidemo.utils.EaseCommonUtils;
import com.hyphenate.exceptions.HyphenateException;
import com.squareup.okhttp.Request;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

/**
 * The app's link to the chat service: who is signed in, the signed-in user's profile and
 * contacts, and the notification settings.
 */
public class DemoHelper {
    private static DemoHelper instance;
    private final UserProfileManager userProfileManager = new UserProfileManager();
    private final DemoModel demoModel = new DemoModel();

    public static synchronized DemoHelper getInstance() {
        if (instance == null) {
            instance = new DemoHelper();
        }
        return instance;
    }

    public boolean isLoggedIn() {
        return EMClient.getInstance().isLoggedInBefore();
    }

    public UserProfileManager getUserProfileManager() {
        return userProfileManager;
    }

    public DemoModel getModel() {
        return demoModel;
    }

    /**
     * The signed-in user's contacts by username, made afresh on each call from the chat
     * service's contact list. A contact saved in the local cache (UserDao) keeps its nickname and
     * avatar; any other gets an empty nickname. Every contact has its initial letter set.
     */
    public Map<String, EaseUser> getContactList() {
        Map<String, EaseUser> contacts = new Hashtable<>();
        Map<String, EaseUser> saved = new UserDao(CSApplication.getContext()).getContactList();
        try {
            for (String username : EMClient.getInstance().contactManager().getAllContactsFromServer()) {
                EaseUser user = saved.get(username);
                if (user == null) {
                    user = new EaseUser(username);
                    user.setNickname("");
                }
                EaseCommonUtils.setUserInitialLetter(user);
                contacts.put(username, user);
            }
        } catch (HyphenateException e) {
            CsUtil.e("contacts: " + e);
        }
        return contacts;
    }

    public static class UserProfileManager {

        /** Fetches the signed-in user's profile from the server and keeps it in the preferences. */
        public void asyncGetCurrentUserInfo() {
            Map<String, String> map = new HashMap<>();
            map.put("id", SharedpUtil.getString(KeyBean.user_id, ""));
            OkUtil.postAsyn("http://www.app.example/api/friend/user_info", map, new OkUtil.ResultCallback<String>() {
                @Override
                public void onError(Request request, Exception e) {
                    CsUtil.e("user_info: " + e);
                }

                @Override
                public void onResponse(String response) {
                    FriendData data = JsonUtil.parseJsonToBean(response, FriendData.class);
                    if (data != null && data.code == 1 && data.data != null) {
                        LoginActivity.putInfo(data.data);
                    }
                }
            });
        }
    }
}
