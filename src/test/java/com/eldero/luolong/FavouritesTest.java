package com.eldero.luolong;

import android.support.v7.widget.RecyclerView;

import com.eldero.luolong.activities.ChatActivity;
import com.eldero.luolong.activities.ClickImage;
import com.eldero.luolong.activities.VideoUrlActivity;
import com.eldero.luolong.beans.KeyBean;
import com.eldero.luolong.utils.SharedpUtil;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.chatuidemo.ui.ForwardMessageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Favourites: made by long-pressing a picture, a video or a text, listed, opened, forwarded and deleted. */
@RunWith(RobolectricTestRunner.class)
public class FavouritesTest {

    private static int rows(Phone phone) {
        return ((RecyclerView) phone.view("list_recycler")).getAdapter().getItemCount();
    }

    private static EMMessage lastSent(Phone phone) {
        String to = ((ChatActivity) phone.top()).getIntent().getStringExtra("userId");
        List<EMMessage> sent = EMClient.getInstance().chatManager().getAllConversations().get(to).getAllMessages();
        return sent.get(sent.size() - 1);
    }

    @Test
    public void pictureLongPressedIsSavedForwardedAndFavouredThenOpenedAndDeletedFromFavourites() {
        Phone phone = AlbumTest.create(PrivacyListsTest.friends(EntryTest.newMobile(), EntryTest.newMobile())
                .tap("find_zonell").tap("zone_photo"), "相册").tap("itemClick", 2).tap("photod_upload").tap("photo_image")
                .tap("scp_photo").tap("photo_frame", 1).tap("titlebar_right").tap("titlebar_right").tap("photod_image1");
        phone.hold("image", 1).tap("click_save");
        assertTrue(Phone.toast().startsWith("保存成功\n"));
        phone.hold("image", 1).tap("click_send").tap("name");
        assertEquals(EMMessage.Type.IMAGE, lastSent(phone).getType());
        phone.back().hold("image", 1).tap("click_colletion");
        assertEquals("收藏成功", Phone.toast());
        phone.back().back().back().back().tap("main_collect");
        assertEquals(SharedpUtil.getString(KeyBean.nickname, ""), phone.text("collet_title"));
        phone.tap("itemClick");
        assertEquals(ClickImage.class, phone.top().getClass());
        phone.back().hold("itemClick", 1).tap("click_delete");
        assertEquals(0, rows(phone));
    }

    @Test
    public void textAndVideoFavouritesOpenTheTextIsForwardedAndDeletedFromItsPage() throws IOException {
        Phone phone = PrivacyListsTest.friends(EntryTest.newMobile(), EntryTest.newMobile());
        Gallery.add("video");
        phone.tap("find_quanll").tap("quan_create").tap("create_video").tap("scp_photo").tap("photo_frame", 1).tap("video_ok")
                .tap("titlebar_right").drag("quan_recycler", true).tap("quan_images").hold("ll", 1).tap("click_colletion");
        assertEquals("收藏成功", Phone.toast());
        phone.back().back().tap("find_zonell").tap("zone_say").tap("titlebar_right").type("create_content", "你好世界")
                .tap("titlebar_right").back().drag("zone_recycler", false).hold("quan_content", 1).tap("click_colletion");
        assertEquals("收藏成功", Phone.toast());
        phone.back().tap("main_collect");
        assertEquals(2, rows(phone));
        assertEquals("你好世界", phone.text("collet_text", 1));
        assertTrue(phone.shown("collet_video"));

        phone.hold("itemClick", 1).tap("click_forward").tap("name");
        assertEquals("你好世界", ((EMTextMessageBody) lastSent(phone).getBody()).getMessage());
        phone.back().hold("itemClick", 1).tap("click_forward");
        assertEquals(ForwardMessageActivity.class, phone.top().getClass());
        phone.back().back().tap("main_newfriends").tap("itemClick").tap("profile_send").tap("chatinput_more")
                .tap("chatextend_image", 4).hold("itemClick", 1).tap("click_forward").tap("logout_yes");
        assertEquals("你好世界", ((EMTextMessageBody) lastSent(phone).getBody()).getMessage());
        phone.back().tap("itemClick", 1);
        assertEquals("你好世界", phone.text("text_text"));
        phone.tap("titlebar_right").tap("click_delete");
        assertEquals(1, rows(phone));

        phone.tap("itemClick", 1);
        assertEquals(VideoUrlActivity.class, phone.top().getClass());
        phone.hold("ll", 1).tap("click_save");
        assertTrue(Phone.toast().startsWith("保存成功\n"));
    }
}
