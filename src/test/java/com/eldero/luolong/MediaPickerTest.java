package com.eldero.luolong;

import android.widget.GridView;

import com.eldero.luolong.activities.ClickImage;
import com.eldero.luolong.activities.CreateActivity;
import com.eldero.luolong.activities.ZoneActivity;
import com.eldero.luolong.camera.CameraActivity;
import com.eldero.luolong.camera.VideoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The media picker over the device's gallery, and its camera. */
@RunWith(RobolectricTestRunner.class)
public class MediaPickerTest {

    @Test
    public void nothingConfirmedIsNoPickAndPicturesStopAtTheLimit() {
        Phone phone = EntryTest.signUp(EntryTest.newMobile(), "secret1").tap("find_zonell").tap("quan_image")
                .tap("scp_photo").tap("titlebar_right");
        assertEquals(ZoneActivity.class, phone.top().getClass());
        phone.tap("quan_image").tap("scp_photo").tap("photo_frame", 1).tap("photo_frame", 2);
        assertEquals("最多只能选择1张", phone.text("logout_des"));
        assertEquals(1, CameraActivity.selectList.size());
    }

    /** A post's picked picture keeps the videos-only picker from adding a video; from the post's add cell a video replaces it. */
    @Test
    public void aVideoIsTakenAloneAfterItsPreviewAndNeverWithPictures() throws IOException {
        Phone phone = EntryTest.signUp(EntryTest.newMobile(), "secret1");
        File video = Gallery.add("video");
        phone.tap("find_quanll").tap("quan_create").tap("create_photo").tap("scp_photo").tap("photo_frame", 1)
                .tap("titlebar_right").tap("create_video").tap("scp_photo").tap("photo_frame", 1);
        assertEquals("照片和视频不能同时选择", Phone.toast());
        phone.tap("titlebar_left").tap("photo_image", 2).tap("scp_photo").tap("photo_frame", 2).tap("photo_frame", 1);
        assertEquals(VideoActivity.class, phone.top().getClass());
        phone.tap("video_ok");
        assertEquals(CreateActivity.class, phone.top().getClass());
        assertEquals(video.getAbsolutePath(), CameraActivity.selectList.get(0));
        assertEquals(1, ((GridView) phone.view("create_photos")).getAdapter().getCount());
        // Posted alone, the video goes up behind its first frame, the cover that the circle shows.
        phone.tap("titlebar_right");
        assertEquals("发布成功", Phone.toast());
        assertTrue(phone.drag("quan_recycler", true).screen().contains("quan_info TextView \"共1张\""));
        phone.tap("quan_create").tap("create_photo").tap("scp_photo").tap("photo_frame", 1).tap("titlebar_right").tap("titlebar_right");
        assertEquals(ClickImage.class, phone.tap("quan_images").top().getClass());
    }

    @Test
    public void cameraOpensFromThePickerOnceAllowedAndClosesWithoutAResult() {
        Phone phone = EntryTest.signUp(EntryTest.newMobile(), "secret1").tap("find_zonell").tap("quan_image").tap("scp_camera");
        assertEquals(CameraActivity.class, phone.top().getClass());
        phone.tap("camera_close");
        assertEquals(ZoneActivity.class, phone.top().getClass());
    }
}
