// Stand-in for the chat SDK's message listener (the chat service can't be had here). Registered
// with EMChatManager.addMessageListener; it hears the messages that reach the signed-in user,
// on the thread that sent them. Messages that arrived while their receiver was signed out are
// heard when that user signs in (or when a listener is added while they are signed in).
package com.hyphenate.chat;

import java.util.List;

public interface EMMessageListener {
    void onMessageReceived(List<EMMessage> messages);
}
