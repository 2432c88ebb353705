// Stand-in for the chat SDK's group manager (the chat service can't be had here). It keeps every
// group in memory for the life of the process; each user sees the groups they belong to.
package com.hyphenate.chat;

import com.hyphenate.exceptions.HyphenateException;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class EMGroupManager {

    public enum EMGroupStyle {
        EMGroupStylePublicOpenJoin
    }

    /** All groups by id, in the order they were made. */
    final Map<String, EMGroup> groups = new LinkedHashMap<>();
    /** Group ids are numbers of one length, so they sort in the order they were made. */
    private long nextId = System.currentTimeMillis();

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

    /**
     * A new group owned by the signed-in user, with members (the owner left out) joined at once.
     * desc and reason are not kept.
     */
    public synchronized EMGroup createGroup(String groupName, String desc, String[] members, String reason,
            EMGroupOptions options) throws HyphenateException {
        String owner = EMClient.getInstance().getCurrentUser();
        if (owner == null) {
            throw new HyphenateException("not logged in");
        }
        EMGroup group = new EMGroup(String.valueOf(nextId++), groupName, owner);
        for (String member : members) {
            if (!group.has(member)) {
                group.members.add(member);
            }
        }
        if (group.getMemberCount() > options.maxUsers) {
            throw new HyphenateException("more than " + options.maxUsers + " members");
        }
        groups.put(group.getGroupId(), group);
        return group;
    }

    /** The signed-in user joins the (open) group; one who belongs to it already stays as is. */
    public synchronized void joinGroup(String groupId) throws HyphenateException {
        String user = EMClient.getInstance().getCurrentUser();
        EMGroup group = groups.get(groupId);
        if (user == null || group == null) {
            throw new HyphenateException(user == null ? "not logged in" : "no such group");
        }
        if (!group.has(user)) {
            group.members.add(user);
        }
    }

    /** Adds to a group of the signed-in user the new members who are not in it yet. */
    public synchronized void addUsersToGroup(String groupId, String[] newmembers) throws HyphenateException {
        EMGroup group = groups.get(groupId);
        if (group == null || !group.has(EMClient.getInstance().getCurrentUser())) {
            throw new HyphenateException("no such group");
        }
        for (String member : newmembers) {
            if (!group.has(member)) {
                group.members.add(member);
            }
        }
    }
}
