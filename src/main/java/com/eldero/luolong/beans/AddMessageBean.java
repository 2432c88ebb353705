package com.eldero.luolong.beans;

/**
 * One friend request kept in the local cache (JsonUtil.parseAddMessageToJson).
 */
public class AddMessageBean {
}
