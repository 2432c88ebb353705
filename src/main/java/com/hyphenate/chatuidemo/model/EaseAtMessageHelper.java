package com.hyphenate.chatuidemo.model;

import com.hyphenate.chat.EMClient;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Keeps, per signed-in user, the groups where someone mentioned (@) that user in a message not
 * yet looked at, for the life of the process.
 */
public class EaseAtMessageHelper {
    private static EaseAtMessageHelper instance;

    /** Group ids, by the user they were mentioned to. */
    private final Map<String, Set<String>> atMeGroups = new HashMap<>();

    public static synchronized EaseAtMessageHelper get() {
        if (instance == null) {
            instance = new EaseAtMessageHelper();
        }
        return instance;
    }

    /** Notes that the signed-in user was mentioned in the group. */
    public synchronized void addAtMeGroup(String groupId) {
        mine().add(groupId);
    }

    /** Whether the signed-in user was mentioned in the group. */
    public synchronized boolean hasAtMeMsg(String groupId) {
        return mine().contains(groupId);
    }

    /** Forgets the mention in the group (when it was looked at or the conversation deleted). */
    public synchronized void removeAtMeGroup(String groupId) {
        mine().remove(groupId);
    }

    private Set<String> mine() {
        String user = EMClient.getInstance().getCurrentUser();
        Set<String> groups = atMeGroups.get(user);
        if (groups == null) {
            groups = new HashSet<>();
            atMeGroups.put(user, groups);
        }
        return groups;
    }
}
