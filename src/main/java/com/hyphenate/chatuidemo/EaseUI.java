package com.hyphenate.chatuidemo;

import com.hyphenate.chatuidemo.domain.EaseUser;

/**
 * The chat UI's settings: where user profiles come from.
 */
public class EaseUI {
    private static EaseUI instance;

    /** Profiles come from the signed-in user's contact list. */
    private final EaseUserProfileProvider userProvider = new EaseUserProfileProvider() {
        @Override
        public EaseUser getUser(String username) {
            return DemoHelper.getInstance().getContactList().get(username);
        }
    };

    public static synchronized EaseUI getInstance() {
        if (instance == null) {
            instance = new EaseUI();
        }
        return instance;
    }

    public EaseUserProfileProvider getUserProfileProvider() {
        return userProvider;
    }

    /**
     * Gives the profile (nickname, avatar) of a user by username, or null when it is unknown.
     */
    public interface EaseUserProfileProvider {
        EaseUser getUser(String username);
    }
}
