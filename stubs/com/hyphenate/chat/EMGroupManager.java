// Stand-in for the chat SDK's group manager (the chat service can't be had here). It keeps every
// group in memory for the life of the process; each user sees the groups they belong to.
package com.hyphenate.chat;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class EMGroupManager {
    /** All groups by id, in the order they were made. */
    final Map<String, EMGroup> groups = new LinkedHashMap<>();

    public void loadAllGroups() {
    }

    /** The group with this id, or null when there is none. */
    public synchronized EMGroup getGroup(String groupId) {
        return groups.get(groupId);
    }

    /** The groups that the signed-in user owns, administers or belongs to. */
    public synchronized List<EMGroup> getAllGroups() {
        String user = EMClient.getInstance().getCurrentUser();
        List<EMGroup> list = new ArrayList<>();
        for (EMGroup group : groups.values()) {
            if (group.has(user)) {
                list.add(group);
            }
        }
        return list;
    }
}
