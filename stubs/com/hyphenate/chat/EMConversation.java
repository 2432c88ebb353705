// Stand-in for the chat SDK's conversation (the chat service can't be had here).
package com.hyphenate.chat;

public class EMConversation {
}
