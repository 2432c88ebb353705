package com.eldero.luolong;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.eldero.luolong.activities.ChatActivity;
import com.eldero.luolong.activities.MyInfoActivity;
import com.eldero.luolong.activities.NewFriendsMsgActivity;
import com.eldero.luolong.activities.QuanPActivity;
import com.eldero.luolong.activities.UserProfileActivity;
import com.eldero.luolong.activities.UserSetActivity;
import com.eldero.luolong.activities.VideoCallActivity;
import com.eldero.luolong.activities.VoiceCallActivity;
import com.eldero.luolong.activities.ZoneActivity;
import com.uuzuche.lib_zxing.activity.CaptureFragment;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chatuidemo.DemoHelper;
import com.hyphenate.exceptions.HyphenateException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

/** Friends: search, requests and their answers, with two users one after the other. */
@RunWith(RobolectricTestRunner.class)
public class FriendsTest {

    /** a signs up and logs out; b signs up and opens the user search. */
    static Phone search(String a, String b) {
        EntryTest.signUp(a, "secret1").tap("main_setting").tap("set_logout").tap("set_logouty");
        return EntryTest.signUp(b, "secret1").tap("main_newfriends").tap("add_search");
    }

    /** b asks a by mobile (as search). The phone ends at b's home. */
    static Phone ask(String a, String b) {
        Phone phone = search(a, b).type("searchp_edit", a).tap("searchp_submit").tap("itemClick").tap("profile_send").tap("addp_submit");
        phone.waitFor(() -> phone.top() instanceof UserProfileActivity);
        return phone.back().back().back();
    }

    @Test
    public void searchByMobileOpensTheProfileAndSendsARequestWithItsMessage() {
        String a = EntryTest.newMobile();
        String b = EntryTest.newMobile();
        Phone phone = search(a, b).type("searchp_edit", "13000000000").tap("searchp_submit");
        assertTrue(phone.shown("searchp_empty"));
        phone.type("searchp_edit", a).tap("searchp_submit");
        assertFalse(phone.shown("searchp_empty"));
        phone.tap("itemClick");
        assertEquals(UserProfileActivity.class, phone.top().getClass());
        assertEquals("用户" + a.substring(7), phone.text("profile_username"));
        phone.tap("profile_send");
        assertEquals("我是用户" + b.substring(7), phone.text("addp_mark"));
        Phone asking = phone.tap("addp_clear").tap("addp_submit");
        asking.waitFor(() -> asking.top() instanceof UserProfileActivity);
        assertEquals("发送成功", Phone.toast());

        phone = PrivacyListsTest.logIn(a).tap("main_newfriends");
        assertEquals("用户" + b.substring(7), phone.text("add_name"));
        assertEquals("请求添加你为朋友", phone.text("add_des"));
    }

    @Test
    public void requestFoundByAccountShowsThatWayAndHidesTheMobile() {
        String a = EntryTest.newMobile();
        EntryTest.signUp(a, "secret1").tap("main_setting").tap("set_logout").tap("set_logouty");
        String aId = EMClient.getInstance().getCurrentUser();
        Phone phone = EntryTest.signUp(EntryTest.newMobile(), "secret1").tap("main_newfriends").tap("add_search")
                .type("searchp_edit", aId).tap("searchp_submit").tap("itemClick").tap("profile_send").tap("addp_submit");
        phone.waitFor(() -> phone.top() instanceof UserProfileActivity);
        Phone asked = PrivacyListsTest.logIn(a).tap("main_newfriends").tap("itemClick");
        assertFalse(asked.shown("profile_phone"));
        asked.tap("profile_more");
        assertEquals("通过账号搜索添加", asked.text("profile_from"));
    }

    @Test
    public void requestAcceptedWithARemarkMakesBothContacts() {
        String a = EntryTest.newMobile();
        String b = EntryTest.newMobile();
        ask(a, b);
        String bId = EMClient.getInstance().getCurrentUser();
        Phone phone = PrivacyListsTest.logIn(a).tap("main_newfriends").tap("itemClick").tap("profile_mark")
                .type("setmark_mark", "小李").type("setmark_phone", "13800000000").tap("setmark_submit");
        assertEquals(UserProfileActivity.class, phone.top().getClass());
        assertEquals("小李", phone.text("profile_username"));
        assertEquals("发消息", phone.text("profile_send"));
        assertTrue(DemoHelper.getInstance().getContactList().containsKey(bId));
        String aId = EMClient.getInstance().getCurrentUser();
        phone.back();
        assertEquals("已添加", phone.text("add_added"));

        PrivacyListsTest.logIn(b);
        assertTrue(DemoHelper.getInstance().getContactList().containsKey(aId));
    }

    @Test
    public void refusedRequestShowsRefusedAndADeletedRequestIsGone() {
        String a = EntryTest.newMobile();
        String b = EntryTest.newMobile();
        ask(a, b);
        Phone phone = PrivacyListsTest.logIn(a).tap("main_newfriends").tap("itemClick").tap("profile_voice").back();
        assertEquals("已拒绝", phone.text("add_added"));
        assertTrue(DemoHelper.getInstance().getContactList().isEmpty());
        phone.hold("itemClick", 1).tap("logout_yes");
        assertEquals(0, ((ListView) phone.view("list")).getAdapter().getCount());
    }

    @Test
    public void deletedPendingRequestStaysDeleted() {
        String a = EntryTest.newMobile();
        ask(a, EntryTest.newMobile());
        Phone phone = PrivacyListsTest.logIn(a).tap("main_newfriends").hold("itemClick", 1).tap("logout_yes");
        assertEquals(0, ((ListView) phone.view("list")).getAdapter().getCount());
        assertEquals(0, ((ListView) phone.back().tap("main_newfriends").view("list")).getAdapter().getCount());
    }

    @Test
    public void phoneBookShowsItsNumbersThatBelongToUsersAndOpensOne() {
        String a = EntryTest.newMobile();
        String b = EntryTest.newMobile();
        EntryTest.signUp(a, "secret1").tap("main_setting").tap("set_logout").tap("set_logouty");
        Phone phone = EntryTest.signUp(b, "secret1");
        Book.add("阿强", a.substring(0, 3) + " " + a.substring(3));
        Book.add("路人", "13000000000");
        phone.tap("main_newfriends").tap("search_frombook");
        assertEquals(1, ((RecyclerView) phone.view("groups_recycler")).getAdapter().getItemCount());
        assertEquals("阿强", phone.text("add_name"));
        assertEquals("用户" + a.substring(7), phone.text("add_des"));
        assertEquals("1个通讯录朋友", phone.text("groups_count"));
        phone.tap("itemClick").tap("profile_send").tap("addp_submit");
        phone.waitFor(() -> phone.top() instanceof UserProfileActivity);
        assertEquals("已添加", phone.back().text("add_added"));
        // The camera, asked for on the screen that asked for the phone book, opens one scanner.
        phone.back().tap("search_sao");
        CaptureFragment.scan("http://example.com");
        assertEquals(NewFriendsMsgActivity.class, phone.settle().top().getClass());

        Phone asked = PrivacyListsTest.logIn(a);
        Book.add("阿明", b);
        assertEquals("添加", asked.tap("main_newfriends").tap("search_frombook").text("add_look"));
        assertEquals(UserProfileActivity.class, asked.tap("itemClick").top().getClass());
        assertEquals("已添加", asked.tap("profile_send").back().text("add_added"));
    }

    @Test
    public void scannedCodeOfAUserOpensTheProfileAndAnotherCodeIsRefused() {
        String a = EntryTest.newMobile();
        EntryTest.signUp(a, "secret1").tap("main_setting").tap("set_logout").tap("set_logouty");
        String aId = EMClient.getInstance().getCurrentUser();
        Phone phone = EntryTest.signUp(EntryTest.newMobile(), "secret1").tap("main_newfriends").tap("search_sao");
        CaptureFragment.scan("http://example.com");
        phone.settle();
        assertEquals("无效的二维码", Phone.toast());
        assertEquals(NewFriendsMsgActivity.class, phone.top().getClass());
        phone.tap("search_sao");
        CaptureFragment.scan("luolong:0:" + EMClient.getInstance().getCurrentUser());
        assertEquals(MyInfoActivity.class, phone.settle().top().getClass());
        phone.back().tap("main_newfriends").tap("search_sao");
        CaptureFragment.scan("luolong:0:" + aId);
        phone.settle();
        assertEquals(UserProfileActivity.class, phone.top().getClass());
        assertEquals("用户" + a.substring(7), phone.text("profile_username"));
        assertEquals("通过扫一扫添加", phone.tap("profile_more").text("profile_from"));
    }

    @Test
    public void contactsProfileOpensChatCallsCircleSpaceAndTakesARemark() {
        String a = EntryTest.newMobile();
        String b = EntryTest.newMobile();
        Phone phone = PrivacyListsTest.friends(a, b).tap("main_newfriends").tap("itemClick").tap("profile_send");
        assertEquals(ChatActivity.class, phone.top().getClass());
        phone.back().tap("profile_voice");
        assertEquals(VoiceCallActivity.class, phone.top().getClass());
        assertThrows(HyphenateException.class, () -> EMClient.getInstance().callManager().makeVideoCall(a));
        phone.tap("call_hangup").tap("profile_video");
        assertEquals(VideoCallActivity.class, phone.top().getClass());
        phone.tap("call_hangup").tap("profile_photoll");
        assertEquals(QuanPActivity.class, phone.top().getClass());
        phone.back().tap("profile_zonell");
        assertEquals(ZoneActivity.class, phone.top().getClass());
        phone.back().tap("profile_mark").type("setmark_mark", "表弟").type("setmark_phone", "13800000001").tap("setmark_submit");
        assertEquals(UserProfileActivity.class, phone.top().getClass());
        assertEquals("表弟", phone.text("profile_username"));
        assertEquals("13800000001", phone.text("profile_phone"));
    }

    @Test
    public void friendSettingsSetCircleRulesBlacklistAndDeleteTheFriendOnBothSides() {
        String a = EntryTest.newMobile();
        String b = EntryTest.newMobile();
        Phone phone = PrivacyListsTest.friends(a, b).tap("main_newfriends").tap("itemClick").tap("titlebar_right");
        String bId = ((UserSetActivity) phone.top()).getIntent().getStringExtra("user_id");
        phone.tap("userset_nome");
        assertTrue(phone.view("userset_nome").isSelected());
        assertEquals("不让他(她)看我的朋友圈", ((TextView) ((ViewGroup) phone.view("userset_nome").getParent()).getChildAt(0)).getText());
        phone.back().tap("titlebar_right");
        assertTrue(phone.view("userset_nome").isSelected());
        assertFalse(phone.view("userset_nohe").isSelected());

        phone.tap("userset_addblack");
        assertTrue(EMClient.getInstance().contactManager().getBlackListUsernames().contains(bId));
        assertTrue(phone.view("userset_addblack").isSelected());
        phone.tap("userset_addblack");
        assertFalse(EMClient.getInstance().contactManager().getBlackListUsernames().contains(bId));

        String aId = EMClient.getInstance().getCurrentUser();
        phone.tap("userset_delete").tap("userset_deletey");
        assertFalse(phone.top() instanceof UserSetActivity);
        assertFalse(DemoHelper.getInstance().getContactList().containsKey(bId));
        PrivacyListsTest.logIn(b);
        assertFalse(DemoHelper.getInstance().getContactList().containsKey(aId));
    }
}
