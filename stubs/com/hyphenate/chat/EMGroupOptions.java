// Stand-in for the chat SDK's group options (the chat service can't be had here).
package com.hyphenate.chat;

public class EMGroupOptions {
    /** Most users, the owner included, that the group may hold. */
    public int maxUsers = 200;
    /** Not kept: the members given to createGroup join at once. */
    public boolean inviteNeedConfirm;
    /** Not kept: every group is open. */
    public EMGroupManager.EMGroupStyle style = EMGroupManager.EMGroupStyle.EMGroupStylePublicOpenJoin;
}
