package com.hyphenate.chatuidemo.db;

import android.content.Context;

import com.eldero.luolong.beans.KeyBean;
import com.eldero.luolong.utils.JsonUtil;
import com.eldero.luolong.utils.SharedpUtil;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chatuidemo.domain.EaseUser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The local contact cache: the signed-in user's contacts with their nickname, avatar and initial
 * letter, kept as one JSON list in the app's preferences under the user's id plus
 * KeyBean.cachec.
 */
public class UserDao {

    public UserDao(Context context) {
    }

    /** Saves the contact, replacing any saved contact with the same username. */
    public void saveContact(EaseUser user) {
        List<EaseUser> users = load();
        for (int i = 0; i < users.size(); i++) {
            if (users.get(i).getUsername().equals(user.getUsername())) {
                users.remove(i);
                break;
            }
        }
        users.add(user);
        store(users);
    }

    public void deleteContact(String username) {
        List<EaseUser> users = load();
        for (int i = 0; i < users.size(); i++) {
            if (users.get(i).getUsername().equals(username)) {
                users.remove(i);
                break;
            }
        }
        store(users);
    }

    /** The saved contacts by username. */
    public Map<String, EaseUser> getContactList() {
        Map<String, EaseUser> map = new HashMap<>();
        for (EaseUser user : load()) {
            map.put(user.getUsername(), user);
        }
        return map;
    }

    private String key() {
        return EMClient.getInstance().getCurrentUser() + KeyBean.cachec;
    }

    private List<EaseUser> load() {
        List<EaseUser> users = JsonUtil.parseJsonToEaseUser(SharedpUtil.getString(key(), ""));
        return users == null ? new ArrayList<EaseUser>() : users;
    }

    private void store(List<EaseUser> users) {
        SharedpUtil.putString(key(), JsonUtil.parseEaseUserToJson(users));
    }
}
