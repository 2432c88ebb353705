package com.hyphenate.chatuidemo.domain;

/**
 * A chat contact, kept in the local cache as JSON (JsonUtil.parseEaseUserToJson).
 */
public class EaseUser {
    private String username;
    private String nickname;
    private String avatar;
    /** 排序和侧边栏用的首字母：A-Z 或 "#"，由 EaseCommonUtils.setUserInitialLetter 设置 */
    private String initialLetter;

    public EaseUser(String username) {
        this.username = username;
    }

    public String getUsername() {
        return username;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getInitialLetter() {
        return initialLetter;
    }

    public void setInitialLetter(String initialLetter) {
        this.initialLetter = initialLetter;
    }

    /**
     * The username, so that a user joined to a preference key suffix (user + KeyBean.cachen, as
     * BlacklistActivity does) reads the same key as username + KeyBean.cachen.
     */
    @Override
    public String toString() {
        return username;
    }
}
