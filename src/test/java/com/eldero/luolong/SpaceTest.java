package com.eldero.luolong;

import android.support.v7.widget.RecyclerView;

import com.eldero.luolong.activities.CreateActivity;
import com.eldero.luolong.activities.NewCommentActivity;
import com.eldero.luolong.activities.QuanDActivity;
import com.eldero.luolong.activities.QuanPActivity;
import com.eldero.luolong.activities.ZoneActivity;
import com.eldero.luolong.activities.ZoneSayActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The space and the circle: posts, their audience, likes, comments and notices, with two friends. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class SpaceTest {

    /** The other friend's circle or space, through the local search and his profile. */
    static Phone profileOf(Phone phone, String mobile) {
        return phone.tap("main_search").type("search_edit", "用户" + mobile.substring(7)).tap("search_submit").tap("itemClick");
    }

    @Test
    public void circlePostsWithPictureAndPlaceReachTheFriendAsTheirAudienceAllows() {
        String a = EntryTest.newMobile();
        String b = EntryTest.newMobile();
        Phone phone = PrivacyListsTest.friends(a, b).tap("find_quanll").tap("quan_create").tap("titlebar_right");
        assertEquals("请输入内容或选择照片、视频", Phone.toast());
        phone.type("create_content", "公开的").tap("create_photo").tap("scp_photo").tap("photo_frame", 1).tap("titlebar_right")
                .tap("create_addressll").tap("itemClick", 2).tap("titlebar_right");
        assertEquals("北京市东城区东长安街", phone.text("create_address"));
        phone.tap("titlebar_right");
        assertEquals(Phone.toast(), QuanPActivity.class, phone.top().getClass());
        phone.tap("quan_create").type("create_content", "自己看的").tap("create_canll").tap("can_twoll").tap("titlebar_right")
                .tap("titlebar_right");
        RecyclerView list = (RecyclerView) phone.view("quan_recycler");
        assertEquals(4, list.getAdapter().getItemCount());
        assertEquals("自己看的", phone.text("quan_content", 2));

        phone = profileOf(PrivacyListsTest.logIn(b), a).tap("profile_photoll");
        list = (RecyclerView) phone.view("quan_recycler");
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("公开的", phone.text("quan_content", 1));
    }

    @Test
    public void friendsLikeAndCommentOnASayReachTheOwnerAsNoticesThatOpenThePost() {
        String a = EntryTest.newMobile();
        String b = EntryTest.newMobile();
        Phone phone = PrivacyListsTest.friends(a, b).tap("find_zonell").tap("zone_say").tap("titlebar_right")
                .type("create_content", "说一说").tap("titlebar_right");
        assertEquals(ZoneSayActivity.class, phone.top().getClass());
        assertEquals("说一说", phone.text("quan_content"));

        phone = profileOf(PrivacyListsTest.logIn(b), a).tap("profile_zonell");
        assertEquals("说说1条", phone.text("zone_say"));
        phone.tap("quan_zan");
        assertTrue(phone.view("quan_zan").isSelected());
        phone.tap("quan_comment").type("chatinput_edit", "不错").tap("chatinput_send");
        assertEquals(ZoneActivity.class, phone.top().getClass());
        assertTrue(phone.text("comment_text").endsWith("不错"));

        phone = PrivacyListsTest.logIn(a).tap("find_zonell");
        assertEquals("2条新消息", phone.text("quan_newc"));
        phone.tap("quan_new");
        assertEquals(NewCommentActivity.class, phone.top().getClass());
        assertEquals(2, ((RecyclerView) phone.view("list_recycler")).getAdapter().getItemCount());
        phone.tap("itemClick", 1);
        assertEquals(QuanDActivity.class, phone.top().getClass());
        assertEquals("说一说", phone.text("quan_content"));
    }
}
