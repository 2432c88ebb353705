// Stand-in for the chat SDK's contact manager (the chat service can't be had here). It keeps, per
// signed-in user, the contacts and the blacklist in memory for the life of the process.
package com.hyphenate.chat;

import com.hyphenate.exceptions.HyphenateException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EMContactManager {
    private static final int USER_NOT_LOGIN = 201;

    /** Contacts and blacklists, by the username they belong to. */
    final Map<String, List<String>> contacts = new HashMap<>();
    final Map<String, List<String>> blacklists = new HashMap<>();

    /** The signed-in user's list in lists, created empty on first use. */
    List<String> of(Map<String, List<String>> lists) throws HyphenateException {
        String user = EMClient.getInstance().getCurrentUser();
        if (user == null) {
            throw new HyphenateException(USER_NOT_LOGIN, "not logged in");
        }
        List<String> list = lists.get(user);
        if (list == null) {
            list = new ArrayList<>();
            lists.put(user, list);
        }
        return list;
    }

    public synchronized List<String> getAllContactsFromServer() throws HyphenateException {
        return new ArrayList<>(of(contacts));
    }

    /** The signed-in user's blacklist; empty when nobody is signed in. */
    public synchronized List<String> getBlackListUsernames() {
        try {
            return new ArrayList<>(of(blacklists));
        } catch (HyphenateException e) {
            return new ArrayList<>();
        }
    }

    /** both (block in both directions) is not kept: the blacklist is one list per user. */
    public synchronized void addUserToBlackList(String username, boolean both) throws HyphenateException {
        List<String> list = of(blacklists);
        if (!list.contains(username)) {
            list.add(username);
        }
    }

    public synchronized void removeUserFromBlackList(String username) throws HyphenateException {
        of(blacklists).remove(username);
    }
}
