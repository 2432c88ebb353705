package com.hyphenate.chatuidemo.model;

/**
 * The groups where someone mentioned (@) the signed-in user in a message not yet looked at. Nothing
 * in the app marks such a mention, so forgetting one has nothing to drop.
 */
public class EaseAtMessageHelper {
    private static EaseAtMessageHelper instance;

    public static synchronized EaseAtMessageHelper get() {
        if (instance == null) {
            instance = new EaseAtMessageHelper();
        }
        return instance;
    }

    /** Forgets the mention in the group (when the conversation is deleted). */
    public void removeAtMeGroup(String groupId) {
    }
}
