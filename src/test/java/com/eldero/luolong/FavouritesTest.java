package com.eldero.luolong;

import android.net.Uri;
import android.support.v7.widget.RecyclerView;

import com.eldero.luolong.activities.ChatActivity;
import com.eldero.luolong.activities.ClickImage;
import com.eldero.luolong.activities.VideoUrlActivity;
import com.eldero.luolong.beans.KeyBean;
import com.eldero.luolong.utils.FileUtils;
import com.eldero.luolong.utils.OkUtil;
import com.eldero.luolong.utils.SharedpUtil;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.chatuidemo.ui.ForwardMessageActivity;
import com.hyphenate.chatuidemo.widget.chatrow.EaseChatRowVoicePlayer;
import com.squareup.okhttp.Request;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Favourites: made by long-pressing a picture, listed, opened, forwarded and deleted. */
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

    /** A favourite of a kind that only the circle's posts make, added as the app adds it. */
    private static void favour(Phone phone, String type, String content, String thumb) {
        Map<String, String> p = new HashMap<>();
        p.put("type", type);
        p.put("content", content);
        p.put("thumb", thumb);
        p.put("friend_id", SharedpUtil.getString(KeyBean.user_id, ""));
        OkUtil.postAsyn("http://www.app.example/api/favorite/add", p, new Reply());
        phone.settle();
    }

    private static class Reply extends OkUtil.ResultCallback<String> {
        String data;

        @Override
        public void onError(Request request, Exception e) {
        }

        @Override
        public void onResponse(String response) {
            data = response.replaceAll(".*\"data\":\"([^\"]*)\".*", "$1");
        }
    }

    private static String upload(Phone phone, File file) throws IOException {
        Reply reply = new Reply();
        OkUtil.postAsyn("http://www.app.example/api/public/upload", reply, file, "file", new HashMap<>());
        phone.waitFor(() -> reply.data != null);
        return reply.data;
    }

    @Test
    public void textVoiceAndVideoFavouritesOpenTheTextIsForwardedAndDeletedFromItsPage() throws IOException {
        Phone phone = PrivacyListsTest.friends(EntryTest.newMobile(), EntryTest.newMobile());
        File clip = Gallery.add("video");
        favour(phone, "3", upload(phone, clip), "");
        String voice = upload(phone, clip);
        favour(phone, "2", voice, "3");
        favour(phone, "0", "你好世界", "");
        phone.tap("main_collect");
        assertEquals(3, rows(phone));
        assertEquals("你好世界", AlbumTest.text(phone, "collet_text", 1));
        assertEquals("00:03", AlbumTest.text(phone, "collet_text", 2));
        assertTrue(phone.shown("collet_video"));

        phone.hold("itemClick", 1).tap("click_forward").tap("name");
        assertEquals("你好世界", ((EMTextMessageBody) lastSent(phone).getBody()).getMessage());
        phone.back().hold("itemClick", 1).tap("click_forward");
        assertEquals(ForwardMessageActivity.class, phone.top().getClass());
        phone.back().tap("itemClick", 1);
        assertEquals("你好世界", phone.text("text_text"));
        phone.tap("titlebar_right").tap("click_delete");
        assertEquals(2, rows(phone));

        String local = FileUtils.getFilePath(voice, "2");
        phone.waitFor(() -> new File(local).length() > 0);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.parse(local)),
                new ShadowMediaPlayer.MediaInfo(3000, 0));
        phone.tap("itemClick", 1);
        assertTrue(EaseChatRowVoicePlayer.getInstance(phone.top()).isPlaying());
        phone.tap("itemClick", 2).tap("itemClick", 2);
        assertEquals(VideoUrlActivity.class, phone.top().getClass());
        phone.hold("ll", 1).tap("click_save");
        assertTrue(Phone.toast().startsWith("保存成功\n"));
    }
}
