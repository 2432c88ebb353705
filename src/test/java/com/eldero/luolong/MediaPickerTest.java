package com.eldero.luolong;

import android.content.Intent;

import com.eldero.luolong.activities.MainActivity;
import com.eldero.luolong.activities.SCPActivity;
import com.eldero.luolong.camera.CameraActivity;
import com.eldero.luolong.camera.VideoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;

import static org.junit.Assert.assertEquals;

/** The media picker over the device's gallery, and its camera. */
@RunWith(RobolectricTestRunner.class)
public class MediaPickerTest {

    @Test
    public void picturesStopAtTheLimit() {
        Phone phone = EntryTest.signUp(EntryTest.newMobile(), "secret1").tap("find_zonell").tap("quan_image")
                .tap("scp_photo").tap("photo_frame", 1).tap("photo_frame", 2);
        assertEquals("最多只能选择1张", phone.text("logout_des"));
        assertEquals(1, CameraActivity.selectList.size());
    }

    /** Nothing in the app opens the picker for both kinds (CreateActivity's cell for it is never drawn), so its intent is sent. */
    @Test
    public void aVideoIsTakenAloneAfterItsPreviewAndNeverWithPictures() throws IOException {
        Phone phone = EntryTest.signUp(EntryTest.newMobile(), "secret1");
        File video = Gallery.add("video");
        phone.open(new Intent(phone.top(), SCPActivity.class).putExtra("isVideo", 0)).tap("scp_photo")
                .tap("photo_frame", 2).tap("photo_frame", 1);
        assertEquals("照片和视频不能同时选择", Phone.toast());
        phone.tap("photo_frame", 2).tap("photo_frame", 1);
        assertEquals(VideoActivity.class, phone.top().getClass());
        phone.tap("video_ok");
        assertEquals(MainActivity.class, phone.top().getClass());
        assertEquals(video.getAbsolutePath(), CameraActivity.selectList.get(0));
    }

    @Test
    public void cameraOpensFromThePickerOnceAllowedAndClosesWithoutAResult() {
        Phone phone = EntryTest.signUp(EntryTest.newMobile(), "secret1").tap("find_zonell").tap("quan_image").tap("scp_camera");
        assertEquals(CameraActivity.class, phone.top().getClass());
        phone.tap("camera_close");
        assertEquals(com.eldero.luolong.activities.ZoneActivity.class, phone.top().getClass());
    }
}
