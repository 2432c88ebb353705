/*
 * Checks the profile in two places: the completion form shown after registration, and the my-info
 * screen reached from home. The form checks its fields in a fixed order (nickname, sex, area,
 * signature), and each submit reports only the first one still missing. Once everything is filled
 * it saves to SharedpUtil and moves to home. The edit test changes every field, leaves the screen
 * and reopens it to see the values come back, and the QR test counts files in the pictures folder
 * around one save.
 */
package com.eldero.luolong;

import com.eldero.luolong.activities.MainActivity;
import com.eldero.luolong.activities.SetInfoActivity;
import com.eldero.luolong.beans.KeyBean;
import com.eldero.luolong.utils.SharedpUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The profile: completed after sign-up, then edited from home. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    @Test
    public void completeTheProfileAfterSignUpWithEachFieldRequired() {
        String mobile = EntryTest.newMobile();
        Phone phone = EntryTest.register(mobile, "secret1");
        assertEquals(Phone.toast(), SetInfoActivity.class, phone.top().getClass());
        phone.tap("setinfo_submit");
        assertEquals("请输入昵称", Phone.toast());
        phone.type("setinfo_nickname", "小明").tap("setinfo_submit");
        assertEquals("请选择性别", Phone.toast());
        // The second wheel entry shows as 女 and is stored as "2", as checked below.
        phone.tap("setinfo_sexll").tap("wheel_item", 2).tap("list_yes");
        assertEquals("女", phone.text("setinfo_sex"));
        phone.tap("setinfo_submit");
        assertEquals("请选择地区", Phone.toast());
        // Confirming without moving the wheel accepts the first entry, 北京市-北京市, whose city part is
        // what gets stored.
        phone.tap("setinfo_areall").tap("list_yes");
        assertEquals("北京市-北京市", phone.text("setinfo_area"));
        phone.tap("setinfo_submit");
        assertEquals("请输入个性签名", Phone.toast());

        // The avatar is picked before the final submit, so its uploaded URL is saved when the form
        // completes.
        phone.tap("setinfo_avatar").tap("scp_photo").tap("photo_frame", 1).tap("titlebar_right");
        assertEquals(Phone.toast(), SetInfoActivity.class, phone.top().getClass());
        phone.type("setinfo_gexing", "你好").tap("setinfo_submit");
        assertEquals(MainActivity.class, phone.top().getClass());
        assertEquals("小明", SharedpUtil.getString(KeyBean.nickname, ""));
        assertEquals("2", SharedpUtil.getString(KeyBean.sex, ""));
        assertEquals("北京市", SharedpUtil.getString(KeyBean.city, ""));
        // The avatar is stored under the mobile itself as key, and the value has to begin with the
        // server origin and /upload/.
        assertTrue(SharedpUtil.getString(mobile, "").startsWith(Phone.server().origin() + "/upload/"));
    }

    @Test
    public void editMyProfileAndSeeItAgainAfterAReload() {
        String mobile = EntryTest.newMobile();
        Phone phone = EntryTest.signUp(mobile, "secret1").tap("main_myinfo");
        assertEquals("用户" + mobile.substring(7), phone.text("myinfo_nickname"));

        // An empty nickname is refused with a toast and the screen stays open.
        phone.tap("myinfo_nicknamell").type("change_mark", "").tap("titlebar_right");
        assertEquals("昵称不能为空", Phone.toast());
        phone.type("change_mark", "一二三四五六七八");
        // Eight characters are typed but only six remain, so the field caps the nickname at six.
        assertEquals("一二三四五六", phone.text("change_mark"));
        phone.tap("titlebar_right");
        phone.tap("myinfo_gexing").type("change_mark", "新的签名").tap("titlebar_right");
        phone.tap("myinfo_sexll").tap("wheel_item", 2).tap("list_yes");
        phone.tap("myinfo_area").tap("wheel_item", 2).tap("list_yes");
        // The area is read back rather than fixed in advance, and it is compared again after the
        // reload.
        String area = phone.text("myinfo_area");
        phone.tap("myinfo_picll").tap("scp_photo").tap("photo_frame", 2).tap("titlebar_right");
        // The custom id is built from the mobile from its sixth character on, and logout_yes
        // confirms the dialog that follows.
        phone.tap("myinfo_luolongll").type("setll_edit", "id" + mobile.substring(5)).tap("titlebar_right").tap("logout_yes");
        assertEquals("id" + mobile.substring(5), phone.text("myinfo_luolong"));

        // Leaving and reopening my-info makes the screen load its values again, so they are not
        // just the ones still on screen.
        phone.back().tap("main_myinfo");
        assertEquals("一二三四五六", phone.text("myinfo_nickname"));
        assertEquals("新的签名", phone.text("myinfo_gexing"));
        assertEquals("女", phone.text("myinfo_sex"));
        assertEquals(area, phone.text("myinfo_area"));
        assertTrue(SharedpUtil.getString(mobile, "").startsWith(Phone.server().origin() + "/upload/"));
    }

    @Test
    public void myQrCodeIsShownAndSavedAsAPicture() {
        Phone phone = EntryTest.signUp(EntryTest.newMobile(), "secret1").tap("main_myinfo").tap("myinfo_erll");
        java.io.File dir = new java.io.File(com.eldero.luolong.utils.FileUtils.getPicturesPath());
        // list() returns null when the folder is missing, so this count relies on the pictures
        // folder already existing.
        int before = dir.list().length;
        phone.tap("myer_save");
        // The result is shown in a dialog's logout_des text, not in a toast.
        assertEquals("保存成功", phone.text("logout_des"));
        assertEquals(before + 1, dir.list().length);
    }
}
