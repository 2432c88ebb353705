package com.hyphenate.chatuidemo.domain;

/**
 * A chat contact, kept in the local cache as JSON (JsonUtil.parseEaseUserToJson).
 */
public class EaseUser {
}
