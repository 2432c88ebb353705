// Stand-in for the chat SDK's conversation (the chat service can't be had here): one signed-in
// user's messages with one other user or in one group, oldest first, with their read flags.
package com.hyphenate.chat;

import java.util.ArrayList;
import java.util.List;

public class EMConversation {

    public enum EMConversationType {
        Chat, GroupChat
    }

    /** The other user's name, or the group id. */
    private final String conversationId;
    private final EMConversationType type;
    private final List<EMMessage> messages = new ArrayList<>();

    EMConversation(String conversationId, EMConversationType type) {
        this.conversationId = conversationId;
        this.type = type;
    }

    public String conversationId() {
        return conversationId;
    }

    public EMConversationType getType() {
        return type;
    }

    /** A copy of the messages, oldest first. */
    public synchronized List<EMMessage> getAllMessages() {
        return new ArrayList<>(messages);
    }

    public synchronized void markAllMessagesAsRead() {
        for (EMMessage message : messages) {
            message.setUnread(false);
        }
    }

    public synchronized void markMessageAsRead(String msgId) {
        EMMessage message = find(msgId);
        if (message != null) {
            message.setUnread(false);
        }
    }

    synchronized void add(EMMessage message) {
        messages.add(message);
    }

    /** Puts message in place of the stored message with its id; false when there is none. */
    synchronized boolean replace(EMMessage message) {
        int i = messages.indexOf(find(message.getMsgId()));
        if (i < 0) {
            return false;
        }
        messages.set(i, message);
        return true;
    }

    private EMMessage find(String msgId) {
        for (EMMessage message : messages) {
            if (message.getMsgId().equals(msgId)) {
                return message;
            }
        }
        return null;
    }
}
