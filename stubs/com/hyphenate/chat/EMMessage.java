// Stand-in for the chat SDK's message (the chat service can't be had here): who sent it to whom
// and when, its body, its attributes and its flags. Sending (EMChatManager.sendMessage) stores it
// in the sender's conversation and a copy in each receiver's.
package com.hyphenate.chat;

import org.json.JSONObject;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class EMMessage {
    public enum ChatType {
        Chat, GroupChat
    }

    public enum Type {
        TXT, IMAGE, VOICE, VIDEO
    }

    private static long nextId = System.currentTimeMillis();

    private final String msgId;
    private String from;
    private final String to;
    private final long msgTime;
    private ChatType chatType = ChatType.Chat;
    private final Type type;
    private final EMMessageBody body;
    private final Map<String, Object> attributes = new HashMap<>();
    private boolean unread;

    private EMMessage(Type type, EMMessageBody body, String to) {
        synchronized (EMMessage.class) {
            msgId = String.valueOf(nextId++);
        }
        this.from = EMClient.getInstance().getCurrentUser();
        this.to = to;
        this.msgTime = System.currentTimeMillis();
        this.type = type;
        this.body = body;
    }

    /** The receiver's copy of a sent message: same id, sender, time, body and attributes, unread. */
    EMMessage(EMMessage sent) {
        msgId = sent.msgId;
        from = sent.from;
        to = sent.to;
        msgTime = sent.msgTime;
        chatType = sent.chatType;
        type = sent.type;
        body = sent.body;
        attributes.putAll(sent.attributes);
        unread = true;
    }

    public static EMMessage createTxtSendMessage(String content, String to) {
        return new EMMessage(Type.TXT, new EMTextMessageBody(content), to);
    }

    /** sendOriginalImage is not kept: the image goes as it is. */
    public static EMMessage createImageSendMessage(String filePath, boolean sendOriginalImage, String to) {
        return new EMMessage(Type.IMAGE, new EMImageMessageBody(new File(filePath)), to);
    }

    public static EMMessage createVoiceSendMessage(String filePath, int timeLength, String to) {
        return new EMMessage(Type.VOICE, new EMVoiceMessageBody(new File(filePath), timeLength), to);
    }

    /** The thumb and the length are not kept: nothing here reads them. */
    public static EMMessage createVideoSendMessage(String videoPath, String thumbPath, int timeLength, String to) {
        return new EMMessage(Type.VIDEO, new EMVideoMessageBody(videoPath), to);
    }

    public String getMsgId() {
        return msgId;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    /** The receiving user, or the group for a group message. */
    public String getTo() {
        return to;
    }

    public long getMsgTime() {
        return msgTime;
    }

    public ChatType getChatType() {
        return chatType;
    }

    public void setChatType(ChatType chatType) {
        this.chatType = chatType;
    }

    public Type getType() {
        return type;
    }

    public EMMessageBody getBody() {
        return body;
    }

    /** Nothing here reads the acknowledgement. */
    public void setAcked(boolean acked) {
    }

    public synchronized boolean isUnread() {
        return unread;
    }

    public synchronized void setUnread(boolean unread) {
        this.unread = unread;
    }

    public synchronized void setAttribute(String key, String value) {
        attributes.put(key, value);
    }

    public synchronized void setAttribute(String key, JSONObject value) {
        attributes.put(key, value);
    }

    /** The text attribute under key, or defaultValue when there is none. */
    public synchronized String getStringAttribute(String key, String defaultValue) {
        Object value = attributes.get(key);
        return value instanceof String ? (String) value : defaultValue;
    }
}
