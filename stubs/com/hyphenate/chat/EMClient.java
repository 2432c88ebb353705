// Stand-in for the chat SDK's client (the chat and sign-in service can't be had here). It keeps
// the accounts and the signed-in user in memory for the life of the process; the server
// replacement creates an account for each user it registers. Logging in switches the signed-in
// user: contacts, blacklist and conversations are the signed-in user's.
package com.hyphenate.chat;

import com.hyphenate.EMCallBack;
import com.hyphenate.exceptions.HyphenateException;

import java.util.HashMap;
import java.util.Map;

public class EMClient {
    public static final int USER_AUTHENTICATION_FAILED = 202;
    /** The token that file downloads carry; nothing checks it. */
    private static final String ACCESS_TOKEN = "stand-in-access-token";

    private static final EMClient instance = new EMClient();
    private final Map<String, String> accounts = new HashMap<>();
    private String currentUser;
    private final EMGroupManager groupManager = new EMGroupManager();
    private final EMContactManager contactManager = new EMContactManager();
    private final EMChatManager chatManager = new EMChatManager();
    private final EMPushManager pushManager = new EMPushManager();
    private final EMCallManager callManager = new EMCallManager();

    public static EMClient getInstance() {
        return instance;
    }

    public synchronized void createAccount(String username, String password) throws HyphenateException {
        if (accounts.containsKey(username)) {
            throw new HyphenateException("user already exist");
        }
        accounts.put(username, password);
    }

    public void login(String username, String password, EMCallBack callBack) {
        synchronized (this) {
            if (password == null || !password.equals(accounts.get(username))) {
                callBack.onError(USER_AUTHENTICATION_FAILED, "invalid user or password");
                return;
            }
            currentUser = username;
        }
        callBack.onSuccess();
        // What reached the user while signed out is heard now, as on a real sign-in.
        contactManager.tell();
        chatManager.tell();
    }

    public synchronized boolean isLoggedInBefore() {
        return currentUser != null;
    }

    public synchronized String getCurrentUser() {
        return currentUser;
    }

    /** Always connected: the stand-in is in this process. */
    public boolean isConnected() {
        return true;
    }

    public String getAccessToken() {
        return ACCESS_TOKEN;
    }

    public EMContactManager contactManager() {
        return contactManager;
    }

    public EMGroupManager groupManager() {
        return groupManager;
    }

    public EMChatManager chatManager() {
        return chatManager;
    }

    public EMPushManager pushManager() {
        return pushManager;
    }

    public EMCallManager callManager() {
        return callManager;
    }
}
