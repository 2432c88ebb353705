// Stand-in for the chat SDK's contact manager (the chat service can't be had here). It keeps, per
// user, the contacts and the blacklist in memory for the life of the process, and tells the
// contact listeners what other users did (the requests that wait are the app server's).
package com.hyphenate.chat;

import com.hyphenate.exceptions.HyphenateException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class EMContactManager {

    /** Contacts and blacklists, by the username they belong to. */
    final Map<String, List<String>> contacts = new HashMap<>();
    final Map<String, List<String>> blacklists = new HashMap<>();
    /** Events not yet heard by a listener, by the user they are for. */
    private final Map<String, List<Event>> unheard = new HashMap<>();
    private final List<EMContactListener> listeners = new CopyOnWriteArrayList<>();

    /** One thing another user did: invited (reason set), added or deleted. */
    private static class Event {
        final String kind;
        final String username;
        final String reason;

        Event(String kind, String username, String reason) {
            this.kind = kind;
            this.username = username;
            this.reason = reason;
        }
    }

    /** The signed-in user's list in lists, created empty on first use. */
    List<String> of(Map<String, List<String>> lists) throws HyphenateException {
        String user = EMClient.getInstance().getCurrentUser();
        if (user == null) {
            throw new HyphenateException("not logged in");
        }
        return list(lists, user);
    }

    private static List<String> list(Map<String, List<String>> lists, String user) {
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

    /**
     * Asks username to become the signed-in user's contact; username hears onContactInvited. A
     * contact already is one: nothing is asked.
     */
    public void addContact(String username, String reason) throws HyphenateException {
        synchronized (this) {
            if (of(contacts).contains(username)) {
                return;
            }
            event(username, new Event("invited", EMClient.getInstance().getCurrentUser(), reason));
        }
        tell();
    }

    /** Makes username and the signed-in user contacts of each other; both hear onContactAdded. */
    public void acceptInvitation(String username) throws HyphenateException {
        synchronized (this) {
            of(contacts);
        }
        addContacts(EMClient.getInstance().getCurrentUser(), username);
    }

    /**
     * Makes user and other contacts of each other at once, as the app's server does for a request to
     * a user who needs no verification; both hear onContactAdded.
     */
    public void addContacts(String user, String other) {
        synchronized (this) {
            for (String[] pair : new String[][]{{user, other}, {other, user}}) {
                List<String> list = list(contacts, pair[0]);
                if (!list.contains(pair[1])) {
                    list.add(pair[1]);
                }
                event(pair[0], new Event("added", pair[1], null));
            }
        }
        tell();
    }

    /** Nothing to drop here (the app's server keeps the request): it only needs a signed-in user. */
    public synchronized void declineInvitation(String username) throws HyphenateException {
        of(contacts);
    }

    /** Ends the contact both ways; username hears onContactDeleted. */
    public void deleteContact(String username) throws HyphenateException {
        synchronized (this) {
            String me = EMClient.getInstance().getCurrentUser();
            of(contacts).remove(username);
            list(contacts, username).remove(me);
            event(username, new Event("deleted", me, null));
        }
        tell();
    }

    /** The signed-in user's blacklist; empty when nobody is signed in. */
    public synchronized List<String> getBlackListUsernames() {
        try {
            return new ArrayList<>(of(blacklists));
        } catch (HyphenateException e) {
            return new ArrayList<>();
        }
    }

    /**
     * The user's messages no longer reach the signed-in user. both (block in both directions) is
     * not kept: the blacklist is one list per user.
     */
    public synchronized void addUserToBlackList(String username, boolean both) throws HyphenateException {
        List<String> list = of(blacklists);
        if (!list.contains(username)) {
            list.add(username);
        }
    }

    public synchronized void removeUserFromBlackList(String username) throws HyphenateException {
        of(blacklists).remove(username);
    }

    /**
     * Adds a listener (several may listen); it hears at once what happened to the signed-in user
     * while nobody was listening.
     */
    public void setContactListener(EMContactListener listener) {
        listeners.add(listener);
        tell();
    }

    /** Whether user has put other on their blacklist. */
    synchronized boolean blocks(String user, String other) {
        List<String> list = blacklists.get(user);
        return list != null && list.contains(other);
    }

    private void event(String user, Event event) {
        List<Event> list = unheard.get(user);
        if (list == null) {
            list = new ArrayList<>();
            unheard.put(user, list);
        }
        list.add(event);
    }

    /** Tells the listeners the events for the signed-in user, once there is a listener. */
    void tell() {
        List<Event> events;
        synchronized (this) {
            List<Event> list = unheard.get(EMClient.getInstance().getCurrentUser());
            if (listeners.isEmpty() || list == null || list.isEmpty()) {
                return;
            }
            events = new ArrayList<>(list);
            list.clear();
        }
        for (Event event : events) {
            for (EMContactListener listener : listeners) {
                if ("invited".equals(event.kind)) {
                    listener.onContactInvited(event.username, event.reason);
                } else if ("added".equals(event.kind)) {
                    listener.onContactAdded(event.username);
                } else {
                    listener.onContactDeleted(event.username);
                }
            }
        }
    }
}
