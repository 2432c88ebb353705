package com.hyphenate.chatuidemo;

import com.eldero.luolong.activities.LoginActivity;
import com.eldero.luolong.beans.FriendData;
import com.eldero.luolong.beans.KeyBean;
import com.eldero.luolong.utils.CsUtil;
import com.eldero.luolong.utils.JsonUtil;
import com.eldero.luolong.utils.OkUtil;
import com.eldero.luolong.utils.SharedpUtil;
import com.hyphenate.chat.EMClient;
import com.squareup.okhttp.Request;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's link to the chat service: who is signed in, and the signed-in user's profile.
 */
public class DemoHelper {
    private static DemoHelper instance;
    private final UserProfileManager userProfileManager = new UserProfileManager();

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
