package com.eldero.luolong;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.eldero.cs.smart.SmartRefreshLayout;
import com.eldero.luolong.activities.ChatActivity;
import com.eldero.luolong.activities.ChooseGActivity;
import com.eldero.luolong.activities.GroupErActivity;
import com.eldero.luolong.activities.MyErActivity;
import com.eldero.luolong.activities.UserProfileActivity;
import com.eldero.luolong.beans.KeyBean;
import com.eldero.luolong.utils.FileUtils;
import com.eldero.luolong.utils.SharedpUtil;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.chat.EMGroupOptions;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.exceptions.HyphenateException;
import com.uuzuche.lib_zxing.activity.CaptureFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Chat, groups, the local search and the chat settings, with two users who became friends. */
@RunWith(RobolectricTestRunner.class)
public class ChatGroupsTest {

    @Test
    public void textSentToAContactReachesHisConversationFoundByTheLocalSearch() {
        String a = EntryTest.newMobile();
        String b = EntryTest.newMobile();
        Phone phone = PrivacyListsTest.friends(a, b).tap("main_newfriends").tap("itemClick").tap("profile_send")
                .type("chatinput_edit", "你好").tap("chatinput_send").tap("chatinput_emoji").cell("chatinput_emojis", 3).tap("chatinput_send");
        assertEquals("你好", phone.text("chatrow_text"));

        phone = PrivacyListsTest.logIn(b).tap("main_search").type("search_edit", "用户" + a.substring(7)).tap("search_submit");
        assertEquals("联系人", phone.text("header_text"));
        phone.tap("itemClick");
        assertEquals(UserProfileActivity.class, phone.top().getClass());
        phone.tap("profile_send");
        assertEquals(ChatActivity.class, phone.top().getClass());
        assertEquals("你好", phone.text("chatrow_text"));
        assertEquals("[;)]", phone.text("chatrow_text", 2));
    }

    @Test
    public void pictureSentInTheChatIsForwardedToAContact() {
        Phone phone = PrivacyListsTest.friends(EntryTest.newMobile(), EntryTest.newMobile())
                .tap("main_newfriends").tap("itemClick").tap("profile_send");
        String other = ((ChatActivity) phone.top()).getIntent().getStringExtra("userId");
        phone.tap("chatinput_more").tap("chatextend_image", 1).tap("photo_frame", 1).tap("titlebar_right");
        assertTrue(phone.view("chatrow_image").isShown());
        phone.tap("chatrow_bubble").hold("image", 1).tap("click_send").tap("name");
        assertEquals(ChatActivity.class, phone.top().getClass());
        List<EMMessage> sent = EMClient.getInstance().chatManager().getAllConversations().get(other).getAllMessages();
        assertEquals(2, sent.size());
        assertEquals(EMMessage.Type.IMAGE, sent.get(1).getType());
    }

    @Test
    public void groupIsCreatedFromChosenContactsListedForThemWithAnAddedMemberAndItsCardSaved() {
        String a = EntryTest.newMobile();
        String b = EntryTest.newMobile();
        String c = EntryTest.newMobile();
        PrivacyListsTest.friends(a, b).tap("main_setting").tap("set_logout").tap("set_logouty");
        EntryTest.signUp(c, "secret1").tap("main_newfriends").tap("add_search").type("searchp_edit", a).tap("searchp_submit")
                .tap("itemClick").tap("profile_send").tap("addp_submit");
        Phone phone = PrivacyListsTest.logIn(a).tap("main_newfriends").tap("itemClick", 2).tap("profile_send").back().back()
                .tap("main_groups").tap("titlebar_right").tap("titlebar_right");
        assertEquals("请选择", Phone.toast());
        assertEquals(ChooseGActivity.class, phone.top().getClass());
        phone.tap("ll").tap("titlebar_right");
        assertEquals(ChatActivity.class, phone.top().getClass());
        // Two members: both cells of the group's picture in the list lie inside it.
        ViewGroup nine = (ViewGroup) phone.back().view("group_nine");
        assertTrue(nine.getChildAt(1).getRight() <= nine.getWidth());
        phone.tap("itemClick").tap("chatinput_more").tap("chatextend_image", 4).tap("ll", 2).tap("titlebar_right").back();
        assertEquals("1个群聊", phone.text("groups_count"));
        phone.tap("itemClick").tap("titlebar_right");
        assertEquals(GroupErActivity.class, phone.top().getClass());
        File dir = new File(FileUtils.getPicturesPath());
        int before = dir.list().length;
        phone.tap("grouper_save");
        assertEquals("保存成功", phone.text("logout_des"));
        assertEquals(before + 1, dir.list().length);

        phone = PrivacyListsTest.logIn(b).tap("main_groups");
        assertEquals("1个群聊", phone.text("groups_count"));
        phone.tap("itemClick");
        assertEquals(ChatActivity.class, phone.top().getClass());

        String group = EMClient.getInstance().groupManager().getAllGroups().get(0).getGroupId();
        phone.back().back().tap("main_search").type("search_edit", "群聊").tap("search_submit").drag("search_people", true);
        assertTrue(phone.shown("group_nine") && !phone.shown("avatar"));
        assertFalse(((SmartRefreshLayout) phone.view("search_smart")).isLoading());
        phone.back().tap("main_setting").tap("set_logout").tap("set_logouty");
        phone = EntryTest.signUp(EntryTest.newMobile(), "secret1").tap("main_newfriends").tap("search_sao");
        CaptureFragment.scan("luolong:1:" + group);
        assertEquals(ChatActivity.class, phone.settle().top().getClass());
        assertEquals("1个群聊", phone.back().tap("main_groups").text("groups_count"));
        assertEquals("1个群聊", PrivacyListsTest.logIn(c).tap("main_groups").text("groups_count"));
    }

    @Test
    public void pinnedGroupsListInTheirOrderAndTheCardOfAGroupNotHereShowsItsId() throws HyphenateException {
        Phone phone = EntryTest.signUp(EntryTest.newMobile(), "secret1");
        for (String name : new String[]{"群甲", "群乙"}) {
            EMGroup group = EMClient.getInstance().groupManager().createGroup(name, "", new String[0], "", new EMGroupOptions());
            SharedpUtil.putBoolean(group.getGroupId() + KeyBean.grouptop, true);
        }
        assertEquals("群甲", phone.tap("main_groups").text("name"));
        assertEquals("群甲", phone.back().tap("main_search").type("search_edit", "群").tap("search_submit").text("name"));
        phone.open(new Intent(phone.top(), GroupErActivity.class).putExtra("groupid", "1"));
        assertEquals("1", phone.text("grouper_nickname"));
    }

    @Test
    public void chatSettingsSetTheBackgroundAndClearAllChats() {
        String a = EntryTest.newMobile();
        String b = EntryTest.newMobile();
        Phone phone = PrivacyListsTest.friends(a, b).tap("main_newfriends").tap("itemClick").tap("profile_send")
                .type("chatinput_edit", "你好").tap("chatinput_send").back().back().back();
        assertFalse(EMClient.getInstance().chatManager().getAllConversations().isEmpty());
        phone.tap("main_setting").tap("set_chat").tap("chat_backgroud").tap("scp_photo").tap("photo_frame", 1).tap("titlebar_right");
        assertTrue(SharedpUtil.getString(KeyBean.background, "").startsWith(Phone.server().origin() + "/upload/"));
        phone.tap("chat_clear").tap("logout_yes");
        assertEquals("完成", Phone.toast());
        assertTrue(EMClient.getInstance().chatManager().getAllConversations().isEmpty());
    }

    @Test
    public void customEmojiIsAddedFromAPictureListedAndDeleted() {
        Phone phone = EntryTest.signUp(EntryTest.newMobile(), "secret1").tap("main_setting").tap("set_chat").tap("chat_emoji");
        RecyclerView grid = (RecyclerView) phone.view("list_recycler");
        assertEquals(1, grid.getAdapter().getItemCount());
        phone.tap("photo_image").tap("photo_frame", 1).tap("titlebar_right");
        assertEquals(2, grid.getAdapter().getItemCount());
        phone.tap("photo_delete").tap("logout_yes");
        assertEquals(1, grid.getAdapter().getItemCount());
    }

    @Test
    public void myQrCodeIsOfferedFromTheNewFriendsScreen() {
        Phone phone = EntryTest.signUp(EntryTest.newMobile(), "secret1").tap("main_newfriends");
        assertEquals("我的账号：" + SharedpUtil.getString(KeyBean.account, ""), phone.text("add_myluolong"));
        phone.tap("add_myluolongll");
        assertEquals(MyErActivity.class, phone.top().getClass());
    }
}
