package com.hyphenate.chatuidemo;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.eldero.luolong.activities.LoginActivity;
import com.eldero.luolong.application.CSApplication;
import com.eldero.luolong.beans.AddMessageBean;
import com.eldero.luolong.beans.FriendData;
import com.eldero.luolong.beans.KeyBean;
import com.eldero.luolong.utils.CsUtil;
import com.eldero.luolong.utils.JsonUtil;
import com.eldero.luolong.utils.OkUtil;
import com.eldero.luolong.utils.SharedpUtil;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMContactListener;
import com.hyphenate.chatuidemo.db.UserDao;
import com.hyphenate.chatuidemo.domain.EaseUser;
import com.hyphenate.chatuidemo.utils.EaseCommonUtils;
import com.hyphenate.exceptions.HyphenateException;
import com.squareup.okhttp.Request;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The app's link to the chat service: who is signed in, the signed-in user's profile and
 * contacts, and the notification settings. It listens to the chat service's contact events from
 * its creation on (at the latest the first sign-in, LoginActivity's onSuccess): friend requests
 * go into the request cache that NewFriendsMsgActivity shows.
 */
public class DemoHelper {
    /** The local broadcast that UserProfileActivity reloads on. */
    private static final String ACTION_CONTACT_CHANGED = "action_contact_changed";

    private static DemoHelper instance;
    private final UserProfileManager userProfileManager = new UserProfileManager();
    private final DemoModel demoModel = new DemoModel();
    private final Map<String, EaseUser> contacts = new Hashtable<>();

    private DemoHelper() {
        EMClient.getInstance().contactManager().setContactListener(new ContactListener());
    }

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
     * The signed-in user's contacts by username: one shared map, filled afresh on each call from
     * the chat service's contact list and kept up by the contact listener, so that a screen
     * holding it sees contacts added or deleted. A contact saved in the local cache (UserDao)
     * keeps its nickname and avatar; any other gets an empty nickname. Every contact has its
     * initial letter set.
     */
    public Map<String, EaseUser> getContactList() {
        contacts.clear();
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

    /**
     * Files other users' friend requests under the signed-in user's id + KeyBean.cacheaddlist
     * (status 0, newest last, one per requester) and counts them under id + KeyBean.cacheaddc;
     * every change of contacts is broadcast as ACTION_CONTACT_CHANGED. It runs on the thread
     * where the other user acted, or where the signed-in user signed in.
     */
    private class ContactListener implements EMContactListener {

        @Override
        public void onContactInvited(String username, String reason) {
            String userId = EMClient.getInstance().getCurrentUser();
            LinkedHashMap<String, AddMessageBean> messageBeans = JsonUtil.parseJsonToAddMessage(
                    SharedpUtil.getString(userId + KeyBean.cacheaddlist, ""));
            if (messageBeans == null) {
                messageBeans = new LinkedHashMap<>();
            }
            AddMessageBean bean = new AddMessageBean();
            bean.from = username;
            bean.to = userId;
            bean.time = System.currentTimeMillis() + "";
            bean.reason = reason;
            bean.status = 0;
            messageBeans.remove(username);
            messageBeans.put(username, bean);
            SharedpUtil.putString(userId + KeyBean.cacheaddlist, JsonUtil.parseAddMessageToJson(messageBeans));
            SharedpUtil.putInt(userId + KeyBean.cacheaddc, SharedpUtil.getInt(userId + KeyBean.cacheaddc, 0) + 1);
            broadcast();
        }

        @Override
        public void onContactAdded(String username) {
            EaseUser user = new EaseUser(username);
            user.setNickname("");
            EaseCommonUtils.setUserInitialLetter(user);
            contacts.put(username, user);
            broadcast();
        }

        @Override
        public void onContactDeleted(String username) {
            new UserDao(CSApplication.getContext()).deleteContact(username);
            contacts.remove(username);
            broadcast();
        }

        private void broadcast() {
            LocalBroadcastManager.getInstance(CSApplication.getContext())
                    .sendBroadcast(new Intent(ACTION_CONTACT_CHANGED));
        }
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

        /**
         * Sets the signed-in user's nickname on the server and in the chat pushes, then refreshes
         * the profile. Waits for the server: call it off the main thread.
         */
        public boolean updateCurrentUserNickName(String nickname) {
            Map<String, String> map = new HashMap<>();
            map.put("nickname", nickname);
            Answer answer = new Answer();
            OkUtil.postAsyn("http://www.app.example/api/user/update", map, answer);
            if (answer.get() == null) {
                return false;
            }
            asyncGetCurrentUserInfo();
            return EMClient.getInstance().pushManager().updatePushNickname(nickname);
        }

        /**
         * Uploads the picture and makes it the signed-in user's avatar, then refreshes the
         * profile. Gives the picture's URL, or null when that failed. Waits for the server: call it
         * off the main thread.
         */
        public String uploadUserAvatar(byte[] data) {
            File file = new File(CSApplication.getContext().getCacheDir(), "avatar.png");
            Map<String, String> map = new HashMap<>();
            map.put("filetype", "image");
            Answer upload = new Answer();
            try {
                try (FileOutputStream out = new FileOutputStream(file)) {
                    out.write(data);
                }
                OkUtil.postAsyn("http://www.app.example/api/public/upload", upload, file, "file", map);
            } catch (IOException e) {
                CsUtil.e("upload avatar: " + e);
                return null;
            }
            JSONObject uploaded = upload.get();
            if (uploaded == null) {
                return null;
            }
            String url = uploaded.optString("data");
            map.clear();
            map.put("avatar", url);
            Answer update = new Answer();
            OkUtil.postAsyn("http://www.app.example/api/user/update", map, update);
            if (update.get() == null) {
                return null;
            }
            asyncGetCurrentUserInfo();
            return url;
        }
    }

    /** Waits for one server answer; get() gives it when its code is 1, otherwise null. */
    private static class Answer extends OkUtil.ResultCallback<String> {
        private final CountDownLatch done = new CountDownLatch(1);
        private JSONObject json;

        @Override
        public void onError(Request request, Exception e) {
            CsUtil.e("profile: " + e);
            done.countDown();
        }

        @Override
        public void onResponse(String response) {
            try {
                JSONObject answer = new JSONObject(response);
                if (answer.optInt("code") == 1) {
                    json = answer;
                }
            } catch (JSONException e) {
                CsUtil.e("profile: " + response);
            }
            done.countDown();
        }

        JSONObject get() {
            try {
                done.await(60, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            return json;
        }
    }
}
