// Stand-in for the chat SDK's group (the chat service can't be had here): its id, name, owner,
// admins and members, in memory.
package com.hyphenate.chat;

import java.util.ArrayList;
import java.util.List;

public class EMGroup {
    private final String groupId;
    private final String groupName;
    private final String owner;
    /** Admins and members other than the owner. */
    final List<String> adminList = new ArrayList<>();
    final List<String> members = new ArrayList<>();

    EMGroup(String groupId, String groupName, String owner) {
        this.groupId = groupId;
        this.groupName = groupName;
        this.owner = owner;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public String getOwner() {
        return owner;
    }

    public synchronized List<String> getAdminList() {
        return new ArrayList<>(adminList);
    }

    public synchronized List<String> getMembers() {
        return new ArrayList<>(members);
    }

    /** The owner, admins and members together. */
    public synchronized int getMemberCount() {
        return everyone().size();
    }

    /** The owner, then the admins, then the members. */
    synchronized List<String> everyone() {
        List<String> list = new ArrayList<>();
        list.add(owner);
        list.addAll(adminList);
        list.addAll(members);
        return list;
    }

    /** Whether user owns, administers or belongs to the group. */
    synchronized boolean has(String user) {
        return owner.equals(user) || adminList.contains(user) || members.contains(user);
    }
}
