package com.hyphenate.chatuidemo;

import com.hyphenate.chatuidemo.domain.EaseAvatarOptions;
import com.hyphenate.chatuidemo.domain.EaseUser;

/**
 * The chat UI's settings: where user profiles come from, and how avatars are drawn.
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

    /** One set of avatar options for the whole app; a screen that changes it changes it for all. */
    private final EaseAvatarOptions avatarOptions = new EaseAvatarOptions();

    public static synchronized EaseUI getInstance() {
        if (instance == null) {
            instance = new EaseUI();
        }
        return instance;
    }

    public EaseUserProfileProvider getUserProfileProvider() {
        return userProvider;
    }

    public EaseAvatarOptions getAvatarOptions() {
        return avatarOptions;
    }

    /**
     * Gives the profile (nickname, avatar) of a user by username, or null when it is unknown.
     */
    public interface EaseUserProfileProvider {
        EaseUser getUser(String username);
    }
}
