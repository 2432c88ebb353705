// Stand-in for the chat SDK's contact listener (the chat service can't be had here). Registered
// with EMContactManager.setContactListener; it hears what other users do to the signed-in user,
// on the thread where they did it. What happened while the user was signed out is heard when that
// user signs in (or when a listener is set while they are signed in).
package com.hyphenate.chat;

public interface EMContactListener {
    /** username asked to become the signed-in user's contact. */
    void onContactInvited(String username, String reason);

    /** username became a contact (one of the two accepted the other's request). */
    void onContactAdded(String username);

    /** username is no longer a contact (one of the two deleted the other). */
    void onContactDeleted(String username);
}
