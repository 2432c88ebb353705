// Stand-in for the chat SDK's message (the chat service can't be had here): who sent it to whom
// and when, its body, its attributes and its flags. Sending (EMChatManager.sendMessage) stores it
// in the sender's conversation and a copy in each receiver's.
package com.hyphenate.chat;

import com.hyphenate.exceptions.HyphenateException;

import org.json.JSONObject;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class EMMessage {
    /** Error code of a missing or mistyped attribute. */
    public static final int ATTRIBUTE_NOT_FOUND = 500;

    public enum ChatType {
        Chat, GroupChat
    }

    public enum Type {
        TXT, IMAGE, VOICE, VIDEO
    }

    public enum Direct {
        SEND, RECEIVE
    }

    public enum Status {
        CREATE, SUCCESS, FAIL
    }

    private static long nextId = System.currentTimeMillis();

    private final String msgId;
    private String from;
    private final String to;
    private final long msgTime;
    private ChatType chatType = ChatType.Chat;
    private final Type type;
    private final EMMessageBody body;
    private Direct direct = Direct.SEND;
    private Status status = Status.CREATE;
    private final Map<String, Object> attributes = new HashMap<>();
    private boolean acked;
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
        direct = Direct.RECEIVE;
        status = Status.SUCCESS;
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

    public static EMMessage createVideoSendMessage(String videoPath, String thumbPath, int timeLength, String to) {
        return new EMMessage(Type.VIDEO, new EMVideoMessageBody(videoPath, thumbPath, timeLength), to);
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

    public Direct direct() {
        return direct;
    }

    public Status status() {
        return status;
    }

    public synchronized boolean isAcked() {
        return acked;
    }

    public synchronized void setAcked(boolean acked) {
        this.acked = acked;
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

    public synchronized void setAttribute(String key, int value) {
        attributes.put(key, value);
    }

    public synchronized void setAttribute(String key, boolean value) {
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

    public synchronized int getIntAttribute(String key, int defaultValue) {
        Object value = attributes.get(key);
        return value instanceof Integer ? (Integer) value : defaultValue;
    }

    public synchronized boolean getBooleanAttribute(String key, boolean defaultValue) {
        Object value = attributes.get(key);
        return value instanceof Boolean ? (Boolean) value : defaultValue;
    }

    public synchronized JSONObject getJSONObjectAttribute(String key) throws HyphenateException {
        Object value = attributes.get(key);
        if (!(value instanceof JSONObject)) {
            throw new HyphenateException(ATTRIBUTE_NOT_FOUND, "attribute " + key + " not found");
        }
        return (JSONObject) value;
    }

    /** Marks the sender's message sent, or failed when nobody could receive it. */
    void sent(boolean delivered) {
        status = delivered ? Status.SUCCESS : Status.FAIL;
    }
}
