/*
 * Exercises the circle and space screens, mostly with two accounts made friends by
 * PrivacyListsTest, switching users by logging in again on a new Phone. Tests compose posts and
 * says, then check the owner's lists, what the friend sees through profileOf, and the likes,
 * comments, replies and notices passing between them. The class runs on a 1600dp tall screen, so
 * more list rows are laid out at once for the indexed view lookups. loadMoreAfterAFailure is also
 * used by WalletTest: it scrolls a list to its end, fails one load-more offline, then repeats it
 * with the server back.
 */
package com.eldero.luolong;

import android.content.ClipboardManager;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.ListView;

import com.eldero.luolong.activities.ChatActivity;
import com.eldero.luolong.activities.ClickImage;
import com.eldero.luolong.activities.CreateActivity;
import com.eldero.luolong.activities.NewCommentActivity;
import com.eldero.luolong.activities.PhotoListActivity;
import com.eldero.luolong.activities.QuanDActivity;
import com.eldero.luolong.activities.QuanPActivity;
import com.eldero.luolong.activities.ZoneActivity;
import com.eldero.luolong.activities.ZoneSayActivity;
import com.eldero.luolong.beans.KeyBean;
import com.eldero.luolong.utils.SharedpUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.IOException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The space and the circle: posts, their audience, likes, comments and notices, with two friends. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class SpaceTest {

    /** The other friend's circle or space, through the local search and his profile. */
    static Phone profileOf(Phone phone, String mobile) {
        // The search text is 用户 followed by the mobile from index 7 on, the same name a's
        // favourites title shows later; for a mobile ending in 1234 at that position the search is
        // 用户1234. The first hit's profile is opened.
        return phone.tap("main_search").type("search_edit", "用户" + mobile.substring(7)).tap("search_submit").tap("itemClick");
    }

    @Test
    public void circlePostsWithPictureAndPlaceReachTheFriendAsTheirAudienceAllows() {
        String a = EntryTest.newMobile();
        String b = EntryTest.newMobile();
        // The Phone from friends is used as a, the author; b signs in separately further down.
        Phone phone = PrivacyListsTest.friends(a, b).tap("find_quanll").tap("quan_create").tap("titlebar_right");
        // Publishing with neither text nor media is refused before anything is sent.
        assertEquals("请输入内容或选择照片、视频", Phone.toast());
        phone.type("create_content", "公开的").tap("create_photo").tap("scp_photo").tap("photo_frame", 1).tap("titlebar_right")
                .tap("create_addressll").tap("itemClick", 2).tap("titlebar_right");
        // The second entry in the place list fills the address label with this street.
        assertEquals("北京市东城区东长安街", phone.text("create_address"));
        phone.tap("titlebar_right");
        // The toast is passed as the assertion message, so a failed publish reports the reason
        // shown on screen.
        assertEquals(Phone.toast(), QuanPActivity.class, phone.top().getClass());
        phone.tap("quan_create").type("create_content", "自己看的").tap("create_canll").tap("can_twoll").tap("titlebar_right")
                .tap("titlebar_right");
        // Hidden from the friend, whom 谁可以看 keeps when it is opened again and confirmed unchanged.
        phone.tap("quan_create").type("create_content", "不给他看").tap("create_canll").tap("can_fourll").tap("ll").tap("titlebar_right")
                .tap("titlebar_right").tap("create_canll").tap("titlebar_right").tap("titlebar_right");
        RecyclerView list = (RecyclerView) phone.view("quan_recycler");
        // Three posts give five adapter items, so the count includes rows besides the posts; the
        // newest-first order puts 自己看的 at index 3.
        assertEquals(5, list.getAdapter().getItemCount());
        assertEquals("自己看的", phone.text("quan_content", 3));

        phone = profileOf(PrivacyListsTest.logIn(b), a);
        // b sees a's photo strip on the profile, and in a's circle only the public post: two items
        // against five for the owner.
        assertTrue(phone.view("profile_photo1").isShown());
        phone.tap("profile_photoll");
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
        // Publishing a say returns to the say list with the new say shown.
        assertEquals(ZoneSayActivity.class, phone.top().getClass());
        assertEquals("说一说", phone.text("quan_content"));

        phone = profileOf(PrivacyListsTest.logIn(b), a).tap("profile_zonell");
        // 说说1条 is the say count b sees on a's space.
        assertEquals("说说1条", phone.text("zone_say"));
        phone.tap("quan_zan");
        assertTrue(phone.view("quan_zan").isSelected());
        // The comment is sent through the chat input bar; its row holds more than the text, so
        // only the ending is compared.
        phone.tap("quan_comment").type("chatinput_edit", "不错").tap("chatinput_send");
        assertEquals(ZoneActivity.class, phone.top().getClass());
        assertTrue(phone.text("comment_text").endsWith("不错"));

        phone = PrivacyListsTest.logIn(a).tap("find_zonell");
        // Back as a, the like and the comment count as 2 new messages; the notice list has a row
        // for each, and opening one leads to the say's detail.
        assertEquals("2条新消息", phone.text("quan_newc"));
        phone.tap("quan_new");
        assertEquals(NewCommentActivity.class, phone.top().getClass());
        assertEquals(2, ((RecyclerView) phone.view("list_recycler")).getAdapter().getItemCount());
        phone.tap("itemClick", 1);
        assertEquals(QuanDActivity.class, phone.top().getClass());
        assertEquals("说一说", phone.text("quan_content"));
        // Once the notices are read, the new-notice entry is gone after the space list is dragged.
        assertFalse(phone.back().back().drag("zone_recycler", false).shown("quan_new"));
    }

    @Test
    public void ownerRepliesToAFriendsCommentThenDeletesItAndTheSay() {
        String a = EntryTest.newMobile();
        String b = EntryTest.newMobile();
        PrivacyListsTest.friends(a, b).tap("find_zonell").tap("zone_say").tap("titlebar_right")
                .type("create_content", "说一说").tap("titlebar_right");
        profileOf(PrivacyListsTest.logIn(b), a).tap("profile_zonell").tap("quan_comment")
                .type("chatinput_edit", "不错").tap("chatinput_send");

        // Tapping b's comment opens a reply to it, which becomes the second comment.
        Phone phone = PrivacyListsTest.logIn(a).tap("find_zonell").tap("zone_say").tap("comment_text", 1)
                .type("chatinput_edit", "谢谢").tap("chatinput_send");
        assertEquals(2, ((ListView) phone.view("quan_comments")).getAdapter().getCount());
        assertTrue(phone.text("comment_text", 2).endsWith("谢谢"));
        // Holding a comment offers deletion, confirmed with logout_yes; deleting the say itself
        // then removes its content from the screen.
        phone.hold("comment_text", 1).tap("logout_yes");
        assertEquals(1, ((ListView) phone.view("quan_comments")).getAdapter().getCount());
        phone.tap("quan_delete").tap("logout_yes");
        assertFalse(phone.shown("quan_content"));
    }

    @Test
    public void postDetailLikesCommentsRepliesDeletesAndTellsTheList() {
        Phone phone = EntryTest.signUp(EntryTest.newMobile(), "secret1").tap("find_quanll").tap("quan_create")
                .type("create_content", "详情").tap("titlebar_right").tap("quan_itemClick", 2);
        assertEquals(QuanDActivity.class, phone.top().getClass());
        phone.tap("quan_zan");
        assertTrue(phone.view("quan_zan").isSelected());
        phone.tap("quan_comment").type("chatinput_edit", "第一").tap("chatinput_send")
                .tap("comment_text", 1).type("chatinput_edit", "第二").tap("chatinput_send");
        assertEquals(2, ((ListView) phone.view("quan_comments")).getAdapter().getCount());
        phone.hold("comment_text", 1).tap("logout_yes");
        assertEquals(1, ((ListView) phone.view("quan_comments")).getAdapter().getCount());
        phone.tap("quan_delete").tap("logout_yes");
        // Deleting from the detail returns to the list, which drops the post: two items, the count
        // this circle has with no posts.
        assertEquals(QuanPActivity.class, phone.top().getClass());
        assertEquals(2, ((RecyclerView) phone.view("quan_recycler")).getAdapter().getItemCount());
    }

    @Test
    public void spaceAndCircleCoversComeFromAPicture() {
        Phone phone = EntryTest.signUp(EntryTest.newMobile(), "secret1").tap("find_zonell").tap("quan_image")
                .tap("scp_photo").tap("photo_frame", 1).tap("titlebar_right");
        // The chosen picture is uploaded and its server address, under /upload/, is stored; space
        // and circle keep their covers under separate keys.
        assertTrue(SharedpUtil.getString(KeyBean.zone_bg, "").startsWith(Phone.server().origin() + "/upload/"));
        phone.back().tap("find_quanll").tap("quan_image").tap("scp_photo").tap("photo_frame", 2).tap("titlebar_right");
        assertTrue(SharedpUtil.getString(KeyBean.circle_bg, "").startsWith(Phone.server().origin() + "/upload/"));
    }

    @Test
    public void spaceShownOnlyToMeHidesItsSaysFromAFriendUntilHeIsChosen() {
        String a = EntryTest.newMobile();
        String b = EntryTest.newMobile();
        PrivacyListsTest.friends(a, b).tap("find_zonell").tap("zone_say").tap("titlebar_right")
                .type("create_content", "说一说").tap("titlebar_right").back().tap("zone_set").tap("zone_myselfll").tap("titlebar_right");
        Phone phone = profileOf(PrivacyListsTest.logIn(b), a).tap("profile_zonell");
        assertEquals("说说0条", phone.text("zone_say"));

        phone = PrivacyListsTest.logIn(a).tap("find_zonell").tap("zone_set").tap("zone_partll");
        // The part-visible list already has the friend ticked; confirming it makes the say count 1
        // for b again.
        assertTrue(((CheckBox) phone.view("checkbox")).isChecked());
        phone.tap("titlebar_right").tap("titlebar_right");
        phone = profileOf(PrivacyListsTest.logIn(b), a).tap("profile_zonell");
        assertEquals("说说1条", phone.text("zone_say"));
    }

    @Test
    public void composingAsksBeforeLeavingADraftAndAPickedPictureIsPreviewedAndRemoved() {
        Phone phone = EntryTest.signUp(EntryTest.newMobile(), "secret1").tap("find_quanll").tap("quan_create")
                .type("create_content", "草稿").tap("create_photo").tap("scp_photo").tap("photo_frame", 1).tap("titlebar_right");
        // The grid holds the picked picture plus one more cell; previewing the picture and
        // deleting it leaves one cell.
        assertEquals(2, ((GridView) phone.view("create_photos")).getAdapter().getCount());
        phone.tap("photo_image").tap("titlebar_right").tap("logout_yes");
        assertEquals(CreateActivity.class, phone.top().getClass());
        assertEquals(1, ((GridView) phone.view("create_photos")).getAdapter().getCount());
        // Leaving with text still typed asks before discarding the draft.
        phone.tap("titlebar_left").tap("logout_yes");
        assertEquals(QuanPActivity.class, phone.top().getClass());
    }

    @Test
    public void aSaysLongTextUnfoldsAndItsTextAndPictureOfferCopyForwardAndTheViewer() {
        String a = EntryTest.newMobile();
        String b = EntryTest.newMobile();
        // new char[300] is filled with the NUL char, and each is replaced, giving 300 copies of 长.
        String text = new String(new char[300]).replace('\0', '长');
        Phone phone = PrivacyListsTest.friends(a, b).tap("find_zonell").tap("zone_say").tap("titlebar_right")
                .type("create_content", text).tap("create_photo").tap("scp_photo").tap("photo_frame", 1)
                .tap("titlebar_right").tap("titlebar_right").back().back().tap("find_zonell");
        TextView content = (TextView) phone.view("quan_content");
        // The post first shows with a line limit; tapping the text raises it.
        int folded = content.getMaxLines();
        phone.tap("quan_content");
        assertTrue(content.getMaxLines() > folded);

        // Holding the text offers copy, which puts all 300 characters on the clipboard, and
        // forward, which sends them as a chat text row.
        phone.hold("quan_content", 1).tap("click_copy");
        ClipboardManager clipboard = (ClipboardManager) phone.top().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(text, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        phone.hold("quan_content", 1).tap("click_forward").tap("name");
        assertEquals(ChatActivity.class, phone.top().getClass());
        assertEquals(text, phone.text("chatrow_text"));
        // Tapping the picture opens the viewer; as b, holding a's picture offers collecting it,
        // and the favourite's title is a's display name.
        phone.back().tap("photo_image");
        assertEquals(ClickImage.class, phone.top().getClass());
        phone = PrivacyListsTest.logIn(b).tap("find_zonell").hold("photo_image", 1).tap("click_colletion").back().tap("main_collect");
        assertEquals("用户" + a.substring(7), phone.text("collet_title"));
    }

    @Test
    public void circleTimelineComesNewestFirstTenAPage() {
        Phone phone = EntryTest.signUp(EntryTest.newMobile(), "secret1").tap("find_quanll");
        // Eleven posts, one more than a page of ten.
        for (int i = 1; i <= 11; i++) {
            phone.tap("quan_create").type("create_content", "第" + i + "条").tap("titlebar_right");
        }
        RecyclerView list = (RecyclerView) phone.view("quan_recycler");
        // Twelve items: the first page of ten plus two other rows, with the newest post, 第11条,
        // ahead of the rest.
        assertEquals(12, list.getAdapter().getItemCount());
        assertEquals("第11条", phone.text("quan_content", 2));
        // A load-more that failed on the network is asked again for the same page.
        loadMoreAfterAFailure(phone, "quan_recycler");
        // The retried load brings the eleventh post, one more item.
        assertEquals(13, list.getAdapter().getItemCount());
    }

    /** A load-more at the list's end that fails on the network, then one that reaches the server. */
    static void loadMoreAfterAFailure(Phone phone, String name) {
        RecyclerView list = (RecyclerView) phone.view(name);
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        Phone.offline();
        // settle lets the offline request fail completely before Phone.server() restores the
        // network, so the second drag, which must ask for the same page again, does not race it.
        phone.settle().drag(name, true);
        Phone.server();
        phone.drag(name, true);
    }

    @Test
    public void theSpaceAndItsSaysLoadThePageThatFailedOnTheNetworkAgain() {
        Phone phone = EntryTest.signUp(EntryTest.newMobile(), "secret1").tap("find_zonell").tap("zone_say");
        for (int i = 1; i <= 11; i++) {
            phone.tap("titlebar_right").type("create_content", "第" + i + "条").tap("titlebar_right");
        }
        RecyclerView says = (RecyclerView) phone.view("quan_recycler");
        // The say list holds exactly ten items, one page, with no extra rows.
        assertEquals(10, says.getAdapter().getItemCount());
        loadMoreAfterAFailure(phone, "quan_recycler");
        assertEquals(11, says.getAdapter().getItemCount());
        // Dragged to refresh, the space shows eleven items; after its own failed and retried
        // load-more it shows twelve.
        RecyclerView space = (RecyclerView) phone.back().drag("zone_recycler", false).view("zone_recycler");
        assertEquals(11, space.getAdapter().getItemCount());
        loadMoreAfterAFailure(phone, "zone_recycler");
        assertEquals(12, space.getAdapter().getItemCount());
    }

    @Test
    public void aVideoPostWhoseVideoFailedToUploadGoesWithOneCoverWhenSentAgain() throws IOException {
        Phone phone = EntryTest.signUp(EntryTest.newMobile(), "secret1");
        // Gallery.add puts a video where the picker finds it.
        Gallery.add("video");
        phone.tap("find_quanll").tap("quan_create").tap("create_video").tap("scp_photo").tap("photo_frame", 1).tap("video_ok");
        // The cover's upload leaves while the network is up, the video's when it is down.
        phone.view("titlebar_right").performClick();
        Phone.offline();
        phone.settle();
        Phone.server();
        // Sending again with the server back succeeds, and 共1张 shows the post carries one cover,
        // not one from each attempt.
        phone.tap("titlebar_right");
        assertEquals("发布成功", Phone.toast());
        assertTrue(phone.drag("quan_recycler", true).screen().contains("quan_info TextView \"共1张\""));
    }

    @Test
    public void deletingTheFirstOfThreePicturesLeavesTheOtherTwoPages() throws IOException {
        Phone phone = EntryTest.signUp(EntryTest.newMobile(), "secret1");
        Gallery.add("picture");
        phone.tap("find_quanll").tap("quan_create").tap("create_photo").tap("scp_photo").tap("photo_frame", 1).tap("photo_frame", 2)
                .tap("photo_frame", 3).tap("titlebar_right").tap("photo_image").tap("titlebar_right").tap("logout_yes");
        // Three pictures are picked; previewing the first and deleting it leaves a pager with two
        // pages.
        assertEquals(2, ((ViewGroup) phone.view("click_pager")).getChildCount());
    }

    @Test
    public void anAlbumPostInTheSpaceOpensTheAlbumAndItsTextGoesToFavourites() {
        // Publishes a say, then creates an album named 旅行 and uploads one picture into it before
        // returning to the space.
        Phone phone = EntryTest.signUp(EntryTest.newMobile(), "secret1").tap("find_zonell").tap("zone_say").tap("titlebar_right")
                .type("create_content", "收藏我").tap("titlebar_right").back()
                .tap("zone_photo").tap("itemClick").type("photo_name", "旅行").tap("photo_submit").tap("itemClick", 2)
                .tap("photod_upload").tap("photo_image").tap("scp_photo").tap("photo_frame", 1).tap("titlebar_right")
                .tap("titlebar_right").back().back().back().tap("find_zonell");
        // 相册1张 counts the one album picture.
        assertEquals("相册1张", phone.text("zone_photo"));
        phone.tap("photo_image", 1);
        assertEquals(PhotoListActivity.class, phone.top().getClass());
        // Backs out until the space is on top again, however many screens the album opened.
        while (!(phone.top() instanceof ZoneActivity)) {
            phone.back();
        }
        phone.hold("quan_content", 1).tap("click_colletion");
        assertEquals("收藏成功", Phone.toast());
    }
}
