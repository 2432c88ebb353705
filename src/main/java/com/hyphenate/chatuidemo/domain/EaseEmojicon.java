/*
 * Holds one emoji entry for the input menu. The constructor used fixes the type, and only the
 * fields that constructor sets are filled, so a normal entry has no name or identity code and a
 * big expression has no emoji text.
 */
package com.hyphenate.chatuidemo.domain;

/**
 * 一个表情：普通表情是一段文字（如 "[):]"）和它的图；大表情有名字和识别码，点了直接发出去。
 */
public class EaseEmojicon {
    public enum Type {
        NORMAL,
        BIG_EXPRESSION
    }

    private int icon;
    private String emojiText;
    private String name;
    private String identityCode;
    /**
     * Set only by the constructors; EaseChatInputMenu branches on it to insert the text or pass
     * the entry to its listener.
     */
    private Type type;

    /** 普通表情 */
    public EaseEmojicon(int icon, String emojiText) {
        this.icon = icon;
        this.emojiText = emojiText;
        this.type = Type.NORMAL;
    }

    /** 大表情 */
    public EaseEmojicon(int icon, String name, String identityCode) {
        this.icon = icon;
        this.name = name;
        this.identityCode = identityCode;
        this.type = Type.BIG_EXPRESSION;
    }

    public int getIcon() {
        return icon;
    }

    public String getEmojiText() {
        return emojiText;
    }

    public String getName() {
        return name;
    }

    public String getIdentityCode() {
        return identityCode;
    }

    public Type getType() {
        return type;
    }
}
