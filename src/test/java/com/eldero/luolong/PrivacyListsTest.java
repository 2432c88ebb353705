/*
 * Drives the app under Robolectric to check two privacy screens between a pair of users who are
 * made friends inside the test itself. logIn signs in again from the start screen, and friends
 * builds on it: the second user asks, then the first logs in and accepts, and the phone is left at
 * the first user's home. Each test draws two fresh mobiles, so the accounts are new, and both
 * tests rely on the friendship that friends leaves on the server.
 */
package com.eldero.luolong;

import android.content.Intent;
import android.widget.CheckBox;
import android.support.v7.widget.RecyclerView;

import com.eldero.luolong.activities.BlackActivity;
import com.eldero.luolong.activities.BlacklistActivity;
import com.eldero.luolong.activities.MainActivity;
import com.eldero.luolong.activities.UserProfileActivity;
import com.eldero.luolong.beans.KeyBean;
import com.eldero.luolong.utils.SharedpUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The privacy lists, with two users who became friends through the app. */
@RunWith(RobolectricTestRunner.class)
public class PrivacyListsTest {

    /** Logs out, and in again as mobile from the start. */
    static Phone logIn(String mobile) {
        SharedpUtil.putBoolean(KeyBean.ls, false);
        Phone phone = new Phone().start().type("login_mobile", mobile).type("login_pass", "secret1").tap("login_login");
        // The toast is the assertion message, so a failed login reports whatever the app last
        // showed rather than only a class mismatch.
        assertEquals(Phone.toast(), MainActivity.class, phone.top().getClass());
        return phone;
    }

    /** B finds A by mobile and asks; A accepts from the new-friends list. The phone ends at A's home. */
    static Phone friends(String a, String b) {
        FriendsTest.ask(a, b);
        // Opens the pending request through itemClick and accepts it with profile_send; the two
        // back() calls then leave the profile and the new-friends list.
        Phone phone = logIn(a).tap("main_newfriends").tap("itemClick").tap("profile_send");
        return phone.back().back();
    }

    @Test
    public void circleRuleListTakesAFriendAndDropsHim() {
        String a = EntryTest.newMobile();
        String b = EntryTest.newMobile();
        Phone phone = friends(a, b).tap("main_setting").tap("set_private").tap("userset_nohe");
        assertEquals(BlackActivity.class, phone.top().getClass());
        RecyclerView grid = (RecyclerView) phone.view("list_recycler");
        // Before anyone is picked the grid holds a single cell.
        assertEquals(1, grid.getAdapter().getItemCount());
        // Picks the friend by ticking his row (ll) and confirms with titlebar_right, which returns
        // to the grid with one more cell.
        phone.tap("photo_image").tap("ll").tap("titlebar_right");
        assertEquals(BlackActivity.class, phone.top().getClass());
        assertEquals(2, grid.getAdapter().getItemCount());
        // The default nickname is the prefix followed by the mobile from its eighth character on.
        assertEquals("用户" + b.substring(7), phone.text("photo_name"));
        // Tapping the friend's cell, position 2, reopens the picker with his row still ticked.
        phone.tap("photo_image", 2);
        assertTrue(((CheckBox) phone.view("checkbox")).isChecked());
        // Unticking and confirming drops him, so the count falls back from 2 to 1.
        phone.tap("ll").tap("titlebar_right");
        assertEquals(1, grid.getAdapter().getItemCount());
        phone.tap("photo_image").tap("ll").tap("titlebar_right");
        assertEquals(2, grid.getAdapter().getItemCount());
        // photo_delete removes him straight from the grid, without the picker.
        phone.tap("photo_delete");
        assertEquals(1, grid.getAdapter().getItemCount());
        // The same screen for the space rule (a type other than 1 or 2) sends its field too.
        phone.back().open(new Intent(phone.top(), BlackActivity.class).putExtra("type", 4)).tap("photo_image").tap("ll").tap("titlebar_right");
        // The view is looked up again because the grid belongs to the newly opened screen, not the
        // one held in grid.
        assertEquals(2, ((RecyclerView) phone.view("list_recycler")).getAdapter().getItemCount());
    }

    @Test
    public void blacklistShowsTheBlockedUserFindsHimByNicknameAndOpensHisProfile() {
        String a = EntryTest.newMobile();
        String b = EntryTest.newMobile();
        // Blocks the friend from his settings; the three back() calls after the toast return to
        // home.
        Phone phone = friends(a, b).tap("main_newfriends").tap("itemClick").tap("titlebar_right").tap("userset_addblack");
        assertEquals("设置成功", Phone.toast());
        phone.back().back().back().tap("main_setting").tap("set_private").tap("private_black");
        assertEquals(BlacklistActivity.class, phone.top().getClass());
        assertEquals("用户" + b.substring(7), phone.text("name"));
        phone.type("black_edit", "x" + b.substring(7)).tap("black_submit");
        // A nickname with a leading x matches nobody, so no name row is shown.
        assertTrue(!phone.shown("name"));
        // A bare submit is tapped first, then the plain digits find him again.
        phone.tap("black_submit").type("black_edit", b.substring(7)).tap("black_submit");
        assertEquals("用户" + b.substring(7), phone.text("name"));
        phone.tap("itemClick");
        assertEquals(UserProfileActivity.class, phone.top().getClass());
    }
}
