package com.eldero.luolong;

import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.eldero.luolong.activities.PhotoActivity;
import com.eldero.luolong.activities.InputActivity;
import com.eldero.luolong.activities.PhotoCommentActivity;
import com.eldero.luolong.activities.PhotoDetailActivity;
import com.eldero.luolong.activities.ZoneActivity;
import com.eldero.luolong.beans.PhotoBean;
import com.eldero.luolong.beans.PhotosBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Albums from the personal space: create, open, upload, edit, delete; pictures full screen with likes and comments. */
@RunWith(RobolectricTestRunner.class)
public class AlbumTest {

    /** A new user's albums, reached from the personal space. */
    static Phone albums() {
        return EntryTest.signUp(EntryTest.newMobile(), "secret1").tap("find_zonell").tap("zone_photo");
    }

    /** A private album made from the album list, where the phone ends. */
    static Phone create(Phone phone, String name) {
        return phone.tap("itemClick").type("photo_name", name).tap("photo_view").tap("zone_myselfll")
                .tap("titlebar_right").tap("photo_submit");
    }

    @Test
    public void albumIsCreatedWithANameOfAtMostEightAndListedPrivate() {
        Phone phone = albums().tap("itemClick").tap("photo_submit");
        assertEquals("相册名称不能为空", Phone.toast());
        create(phone.back(), "我的旅行照片一二三四");
        assertEquals(PhotoActivity.class, phone.top().getClass());
        assertEquals("我的旅行照片一二", phone.text("photo_title", 2));
        assertEquals("0张 仅自己可见", phone.text("photo_des", 2));
    }

    @Test
    public void picturesUploadedAfterOneIsRemovedAreShownFullScreenLikedAndDeleted() {
        Phone phone = create(albums(), "旅行").tap("itemClick", 2).tap("photod_upload").tap("photo_image").tap("scp_photo")
                .tap("photo_frame", 1).tap("photo_frame", 2).tap("titlebar_right");
        RecyclerView grid = (RecyclerView) phone.view("list_recycler");
        assertEquals(3, grid.getAdapter().getItemCount());
        phone.tap("photo_image", 1).tap("titlebar_right").tap("logout_yes").back();
        assertEquals(2, grid.getAdapter().getItemCount());
        phone.tap("titlebar_right");
        assertEquals(PhotoDetailActivity.class, phone.top().getClass());
        assertEquals("1张 仅自己可见", phone.text("photod_view"));
        phone.tap("photod_image1");
        assertEquals("旅行(1/1)\n", phone.text("titlebar_text"));
        phone.tap("photol_zanll");
        assertEquals("1", phone.text("photol_zan"));
        assertTrue(phone.view("photol_zan").isSelected());
        phone.tap("photol_deletell").tap("logout_yes");
        assertEquals(PhotoDetailActivity.class, phone.top().getClass());
        assertEquals("0张 仅自己可见", phone.text("photod_view"));
    }

    /** A video from the camera, held past its 15 s limit, then the picker confirmed beside it: the add cell stays after the video. */
    @Test
    public void aVideoFromTheCameraKeepsTheAddCellAfterThePickerIsConfirmed() {
        Phone phone = create(albums(), "视频").tap("itemClick", 2).tap("photod_upload").tap("photo_image").tap("scp_camera");
        View button = phone.view("camera_start");
        long down = SystemClock.uptimeMillis();
        button.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idleFor(16, TimeUnit.SECONDS);
        button.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
        RecyclerView grid = (RecyclerView) phone.settle().tap("camera_ok").view("list_recycler");
        assertEquals(2, grid.getAdapter().getItemCount());
        phone.tap("photo_image", 2).tap("scp_photo").tap("titlebar_right");
        assertEquals(2, grid.getAdapter().getItemCount());
    }

    @Test
    public void albumIsRenamedMadePublicGivenACoverAndDeleted() throws Exception {
        Phone phone = albums().tap("itemClick").type("photo_name", "春天").tap("photo_submit").tap("itemClick", 2).tap("photod_upload").tap("photo_image").tap("scp_photo")
                .tap("photo_frame", 1).tap("photo_frame", 2).tap("titlebar_right").tap("titlebar_right").tap("photod_edit");
        assertEquals("春天", phone.text("photo_name"));
        phone.type("photo_name", "夏天").tap("photo_view").tap("zone_partll").tap("titlebar_right")
                .tap("photo_setfirst").tap("photo_image", 2).tap("titlebar_right");
        assertEquals("夏天", phone.text("photod_name"));
        assertEquals("2张 所有人可见", phone.text("photod_view"));
        Field album = PhotoDetailActivity.class.getDeclaredField("bean");
        album.setAccessible(true);
        Field list = PhotoDetailActivity.class.getDeclaredField("beans");
        list.setAccessible(true);
        assertEquals(((List<PhotoBean>) list.get(phone.top())).get(1).url, ((PhotosBean) album.get(phone.top())).cover);
        phone.tap("photod_image").tap("photo_image", 1);
        assertEquals(((List<PhotoBean>) list.get(phone.top())).get(0).url, ((PhotosBean) album.get(phone.top())).cover);
        // The first of the two deleted full screen: one page is left, the second picture's.
        phone.tap("photod_image1").tap("photol_deletell").tap("logout_yes");
        assertEquals(1, ((ViewPager) phone.view("photol_pager")).getChildCount());
        phone.back();
        phone.tap("photod_edit").tap("photo_delete").tap("logout_yes");
        assertEquals("相册已删除", Phone.toast());
        assertEquals(PhotoActivity.class, phone.top().getClass());
        assertEquals(1, ((RecyclerView) phone.view("list_recycler")).getAdapter().getItemCount());
        phone.back().drag("zone_recycler", false).tap("photo_image", 1);
        assertEquals("相册不存在", Phone.toast());
    }

    @Test
    public void friendRepliesToTheOwnersCommentAndMayDeleteOnlyHisOwn() {
        String a = EntryTest.newMobile();
        String b = EntryTest.newMobile();
        Phone phone = PrivacyListsTest.friends(a, b).tap("find_zonell").tap("zone_say").tap("titlebar_right")
                .type("create_content", "说说").tap("titlebar_right").back().tap("zone_photo").tap("itemClick")
                .type("photo_name", "公开").tap("photo_submit").tap("itemClick", 2).tap("photod_upload").tap("photo_image")
                .tap("scp_photo").tap("photo_frame", 1).tap("titlebar_right").tap("titlebar_right").tap("photod_image1")
                .tap("photol_commentll").type("chatinput_edit", "好看").tap("chatinput_send");
        // Posted, the comment is listed and no new input is opened; a blank one is refused and the screen stays usable.
        assertEquals(PhotoCommentActivity.class, phone.top().getClass());
        assertEquals("好看", phone.text("comment_text"));
        phone.tap("comment_text").type("chatinput_edit", " ").tap("chatinput_send");
        assertEquals("请输入评论内容", Phone.toast());
        assertFalse(Phone.loading());

        phone = SpaceTest.profileOf(PrivacyListsTest.logIn(b), a).tap("profile_zonell").tap("zone_photo")
                .tap("itemClick").tap("photod_image1");
        assertFalse(phone.shown("photol_deletell"));
        // Not his comment: the long press offers no delete, and the finger lifted replies to it.
        phone.tap("photol_commentll").back().hold("comment_text", 1);
        assertEquals(InputActivity.class, phone.top().getClass());
        phone.type("chatinput_edit", "谢谢").tap("chatinput_send");
        assertEquals("回复用户" + a.substring(7) + ":谢谢", phone.text("comment_text", 2));
        phone.hold("comment_text", 2).tap("logout_yes");
        assertEquals(1, ((ListView) phone.view("photoc_comments")).getAdapter().getCount());
        while (!(phone.top() instanceof ZoneActivity)) {
            phone.back();
        }
        phone.drag("zone_recycler", true).tap("quan_zan");
        // The owner's notices: the album's first, then the say's, which is fetched and previewed.
        assertEquals("说说", PrivacyListsTest.logIn(a).tap("find_zonell").tap("quan_new").text("comment_text"));
        // Only an album notice unread: no posts to fetch, and no error shown.
        SpaceTest.profileOf(PrivacyListsTest.logIn(b), a).tap("profile_zonell").tap("zone_photo").tap("itemClick")
                .tap("photod_image1").tap("photol_zanll");
        PrivacyListsTest.logIn(a).tap("find_zonell").tap("quan_new");
        assertNotEquals("参数错误", Phone.toast());
    }
}
