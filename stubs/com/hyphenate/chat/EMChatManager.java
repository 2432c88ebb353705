// Stand-in for the chat SDK's chat manager (the chat service can't be had here). It keeps, per
// user, the conversations and their messages in memory for the life of the process: a sent
// message goes into the sender's conversation and a copy into each receiver's, and the message
// listeners hear the copies that reach the signed-in user.
package com.hyphenate.chat;

import com.hyphenate.EMCallBack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class EMChatManager {
    public static final int FILE_DOWNLOAD_FAILED = 602;

    /** Conversations by id, by the user they belong to. */
    private final Map<String, Map<String, EMConversation>> conversations = new HashMap<>();
    /** Received messages not yet heard by a listener, by their receiver. */
    private final Map<String, List<EMMessage>> unheard = new HashMap<>();
    private final List<EMMessageListener> listeners = new CopyOnWriteArrayList<>();

    public void loadAllConversations() {
    }

    /**
     * Sends the message from its sender (getFrom: the signed-in user unless set) to its receiver,
     * or to every other member of the group for a group message. A user who has the sender on
     * their blacklist does not get it.
     */
    public void sendMessage(EMMessage message) {
        String from = message.getFrom();
        boolean group = message.getChatType() == EMMessage.ChatType.GroupChat;
        EMConversation.EMConversationType type = group ? EMConversation.EMConversationType.GroupChat
                : EMConversation.EMConversationType.Chat;
        List<String> receivers = new ArrayList<>();
        if (group) {
            EMGroup emGroup = EMClient.getInstance().groupManager().getGroup(message.getTo());
            if (emGroup != null) {
                receivers.addAll(emGroup.everyone());
                receivers.remove(from);
            }
        } else if (!EMClient.getInstance().contactManager().blocks(message.getTo(), from)) {
            receivers.add(message.getTo());
        }
        synchronized (this) {
            if (from != null) {
                conversation(from, message.getTo(), type).add(message);
            }
            for (String receiver : receivers) {
                EMMessage copy = new EMMessage(message);
                conversation(receiver, group ? message.getTo() : from, type).add(copy);
                List<EMMessage> list = unheard.get(receiver);
                if (list == null) {
                    list = new ArrayList<>();
                    unheard.put(receiver, list);
                }
                list.add(copy);
            }
        }
        tell();
    }

    /** The signed-in user's conversation with id; made when there is none and create is true. */
    public synchronized EMConversation getConversation(String id, EMConversation.EMConversationType type,
            boolean create) {
        String user = EMClient.getInstance().getCurrentUser();
        EMConversation conversation = mine().get(id);
        if (conversation == null && create && user != null) {
            conversation = conversation(user, id, type);
        }
        return conversation;
    }

    /** A copy of the signed-in user's conversations by id. */
    public synchronized Map<String, EMConversation> getAllConversations() {
        return new LinkedHashMap<>(mine());
    }

    /** Drops the signed-in user's conversation with id, its messages with it. */
    public synchronized boolean deleteConversation(String id, boolean deleteMessages) {
        return mine().remove(id) != null;
    }

    /** Stores message in place of the signed-in user's message with its id. */
    public synchronized boolean updateMessage(EMMessage message) {
        for (EMConversation conversation : mine().values()) {
            if (conversation.replace(message)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Copies the file at remoteUrl (a URL, or a path on this machine) to localPath, sending the
     * headers with a URL, and then tells the callback, on the calling thread.
     */
    public void downloadFile(String remoteUrl, String localPath, Map<String, String> headers, EMCallBack callback) {
        File file = new File(localPath);
        try {
            URL url = remoteUrl.contains(":/") ? new URL(remoteUrl) : new File(remoteUrl).toURI().toURL();
            URLConnection connection = url.openConnection();
            for (Map.Entry<String, String> header : headers.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            if (file.getParentFile() != null) {
                file.getParentFile().mkdirs();
            }
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
            }
        } catch (IOException e) {
            file.delete();
            callback.onError(FILE_DOWNLOAD_FAILED, e.toString());
            return;
        }
        callback.onSuccess();
    }

    /**
     * Adds a listener (several may listen); it hears at once the messages that reached the
     * signed-in user while nobody was listening.
     */
    public void addMessageListener(EMMessageListener listener) {
        listeners.add(listener);
        tell();
    }

    public void removeMessageListener(EMMessageListener listener) {
        listeners.remove(listener);
    }

    /** The signed-in user's conversations; an empty map when nobody is signed in. */
    private Map<String, EMConversation> mine() {
        String user = EMClient.getInstance().getCurrentUser();
        Map<String, EMConversation> map = conversations.get(user);
        return map == null ? new LinkedHashMap<String, EMConversation>() : map;
    }

    /** user's conversation with id, made when there is none. */
    private EMConversation conversation(String user, String id, EMConversation.EMConversationType type) {
        Map<String, EMConversation> map = conversations.get(user);
        if (map == null) {
            map = new LinkedHashMap<>();
            conversations.put(user, map);
        }
        EMConversation conversation = map.get(id);
        if (conversation == null) {
            conversation = new EMConversation(id, type);
            map.put(id, conversation);
        }
        return conversation;
    }

    /** Tells the listeners the messages that reached the signed-in user, once there is a listener. */
    void tell() {
        List<EMMessage> messages;
        synchronized (this) {
            List<EMMessage> list = unheard.get(EMClient.getInstance().getCurrentUser());
            if (listeners.isEmpty() || list == null || list.isEmpty()) {
                return;
            }
            messages = new ArrayList<>(list);
            list.clear();
        }
        for (EMMessageListener listener : listeners) {
            listener.onMessageReceived(messages);
        }
    }
}
