/*
 * Drives the settings hub with the shared Phone helper. Each test signs up a fresh account, opens
 * the hub and walks one branch, asserting which activity is on top, what a view shows and what was
 * stored. Persistence is checked in two ways: either a new Phone is started, which lands on home
 * while the account stays signed in and on the log-in form after log-out, or the stored value is
 * read straight from SharedpUtil or the chat helper's model. Tests share no fields, so each builds
 * its own user through EntryTest.
 */
package com.eldero.luolong;

import android.content.Intent;
import android.widget.SeekBar;

import com.eldero.luolong.activities.AccountActivity;
import com.eldero.luolong.activities.ChatManagerActivity;
import com.eldero.luolong.activities.FeedbackActivity;
import com.eldero.luolong.activities.LoginActivity;
import com.eldero.luolong.activities.MainActivity;
import com.eldero.luolong.activities.NotifyActivity;
import com.eldero.luolong.activities.PrivateActivity;
import com.eldero.luolong.activities.SettingActivity;
import com.eldero.luolong.activities.UserProfileActivity;
import com.eldero.luolong.activities.WebActivity;
import com.eldero.luolong.beans.KeyBean;
import com.eldero.luolong.utils.SharedpUtil;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chatuidemo.DemoHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The settings hub and what it opens: notifications, privacy, general, help, about, log-out. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Every test starts here: EntryTest signs up a new mobile number with a fixed password and the
     * home screen's settings entry is tapped, so the returned Phone is on the hub.
     */
    static Phone settings() {
        return EntryTest.signUp(EntryTest.newMobile(), "secret1").tap("main_setting");
    }

    @Test
    public void hubOpensEachPartAndLogsOutToTheLogInForm() {
        Phone phone = settings();
        // parts and ids are paired by index: ids[i] must open parts[i], so a new entry goes into
        // both arrays at the same position.
        Class<?>[] parts = {AccountActivity.class, NotifyActivity.class, PrivateActivity.class, ChatManagerActivity.class};
        String[] ids = {"set_account", "set_message", "set_private", "set_chat"};
        for (int i = 0; i < ids.length; i++) {
            phone.tap(ids[i]);
            assertEquals(parts[i], phone.top().getClass());
            // Going back after each part must land on the hub again, not further down the stack,
            // or the next tap would not find its id.
            phone.back();
            assertEquals(SettingActivity.class, phone.top().getClass());
        }
        // set_logoutn declines the log-out question and must leave the hub in place; set_logouty
        // then confirms it.
        phone.tap("set_logout").tap("set_logoutn");
        assertEquals(SettingActivity.class, phone.top().getClass());
        phone.tap("set_logout").tap("set_logouty");
        assertEquals(LoginActivity.class, phone.top().getClass());
        // A freshly started Phone also opens on the log-in form, so the signed-out state outlasts
        // the activity stack.
        assertEquals(LoginActivity.class, new Phone().start().top().getClass());
    }

    @Test
    public void helpAboutAndArticlePagesComeFromTheServerAndHelpLeadsToFeedback() {
        Phone phone = settings().tap("set_about");
        // The shadow records the last URL handed to loadUrl, here page id 1 under the test
        // server's origin.
        ShadowWebView web = shadowOf((android.webkit.WebView) phone.view("webview"));
        assertEquals(Phone.server().origin() + "/portal/page/index/id/1", web.getLastLoadedUrl());
        // The about page has no right-hand title button; the help page has one, and it leads to
        // feedback.
        assertFalse(phone.shown("titlebar_right"));
        phone.back().tap("set_fankui");
        assertEquals(WebActivity.class, phone.top().getClass());
        phone.tap("titlebar_right");
        assertEquals(FeedbackActivity.class, phone.top().getClass());
        // Empty feedback is refused with a toast asking for content; once text is typed the submit
        // thanks the user and returns to the help page.
        phone.tap("fankui_submit");
        assertEquals("请输入意见反馈", Phone.toast());
        phone.type("fankui_content", "很好用").tap("fankui_submit");
        assertEquals("感谢您的反馈", Phone.toast());
        assertEquals(WebActivity.class, phone.top().getClass());

        // An article whose HTML holds a link shows as a page, not as an address.
        phone.open(new Intent(phone.top(), WebActivity.class).putExtra("webview", 3).putExtra("webviewurl", "http://www.app.example/api/portal/article"));
        // With these extras the title reads 用户协议. The page is filled through loadDataWithBaseURL,
        // not loadUrl, which is why the last loaded URL is null while the loaded data still holds
        // the anchor.
        assertEquals("用户协议", phone.text("titlebar_text"));
        web = shadowOf((android.webkit.WebView) phone.view("webview"));
        assertNull(web.getLastLoadedUrl());
        assertTrue(web.getLastLoadDataWithBaseURL().data.contains("<a href="));
    }

    @Test
    public void notificationSwitchesAreKeptAcrossARestart() {
        Phone phone = settings().tap("set_message");
        // Voice starts selected for a new account. notify_onekey turns it off and clears the
        // model's message-notification flag; selecting notify_shake sets the flag true again.
        assertTrue(phone.view("notify_voice").isSelected());
        phone.tap("notify_onekey");
        assertFalse(phone.view("notify_voice").isSelected());
        assertFalse(DemoHelper.getInstance().getModel().getSettingMsgNotification());
        phone.tap("notify_shake");
        assertTrue(phone.view("notify_shake").isSelected());
        assertTrue(DemoHelper.getInstance().getModel().getSettingMsgNotification());

        // A new Phone restarts the app with the account still signed in, so matching switch states
        // show they were stored and not only held by the activity.
        phone = new Phone().start().tap("main_setting").tap("set_message");
        assertFalse(phone.view("notify_voice").isSelected());
        assertTrue(phone.view("notify_shake").isSelected());
    }

    @Test
    public void privacySwitchesRangeAndWaysToBeAddedAreSavedOnTheServer() {
        Phone phone = settings().tap("set_private");
        // private_verify starts selected and one tap flips it; private_book is saved locally under
        // its own name and read with default true, so an unwritten key would fail.
        assertTrue(phone.view("private_verify").isSelected());
        phone.tap("private_verify");
        assertFalse(phone.view("private_verify").isSelected());
        phone.tap("private_book");
        assertFalse(SharedpUtil.getBoolean("private_book", true));

        // The screen's own reload on return races the save, so the range is checked after the next open.
        phone.tap("private_rangell").tap("range_halfll").tap("titlebar_right");

        // After tapping mobile and er on the ways-to-be-added screen, mobile reads deselected; the
        // reopened screen below must agree and still show luolong selected.
        phone.tap("private_addway").tap("addway_mobile").tap("addway_er");
        assertFalse(phone.view("addway_mobile").isSelected());
        phone.back();

        // With the local copies of these keys reset, what the reopened screen shows below reflects
        // what the server saved rather than earlier local values.
        SharedpUtil.putInt(KeyBean.not_confirm, 0);
        SharedpUtil.putInt(KeyBean.add_1, 0);
        SharedpUtil.putString(KeyBean.circle_time, "0");
        phone.back().tap("set_private");
        assertFalse(phone.view("private_verify").isSelected());
        // 最近半年 is the label for the range_halfll choice confirmed earlier.
        assertEquals("最近半年", phone.text("private_range"));
        phone.tap("private_addway");
        assertFalse(phone.view("addway_mobile").isSelected());
        assertTrue(phone.view("addway_luolong").isSelected());
        assertFalse(phone.view("addway_er").isSelected());

        // The chat user id is read while still signed in; a second new account then searches for
        // it and sends a friend request.
        String id = EMClient.getInstance().getCurrentUser();
        phone.back().back().tap("set_logout").tap("set_logouty");
        Phone asking = EntryTest.signUp(EntryTest.newMobile(), "secret1").tap("main_newfriends").tap("add_search")
                .type("searchp_edit", id).tap("searchp_submit").tap("itemClick").tap("profile_send").tap("addp_submit");
        // The request submit returns to the profile asynchronously, hence waitFor; with
        // verification off, the profile's button then reads 发消息 (send message) at once.
        asking.waitFor(() -> asking.top() instanceof UserProfileActivity);
        assertEquals("发消息", asking.text("profile_send"));
    }

    @Test
    public void generalSettingsAutoDownloadAndTextSize() {
        Phone phone = settings().tap("set_normal");
        // normal_auto starts selected; tapping it stores false under KeyBean.download, read with
        // default true so a missing write would fail.
        assertTrue(phone.view("normal_auto").isSelected());
        phone.tap("normal_auto");
        assertFalse(SharedpUtil.getBoolean(KeyBean.download, true));

        phone.tap("normal_size");
        assertFalse(phone.shown("titlebar_right"));
        // The confirm button appears only after the slider moves. Sliding to 0.62 of the bar
        // settles on progress 60; confirming stores size 3, returns to MainActivity and applies
        // font scale 1.3.
        phone.slide("size_progress", 0.62f);
        assertEquals(60, ((SeekBar) phone.view("size_progress")).getProgress());
        phone.tap("titlebar_right");
        assertEquals(MainActivity.class, phone.top().getClass());
        assertEquals(3, SharedpUtil.getInt(KeyBean.size, 1));
        assertEquals(1.3f, phone.top().getResources().getConfiguration().fontScale, 0.001f);
    }

    @Test
    public void languageSwitchShowsTheScreensInEnglishAndBack() {
        // The language switch asks first through the dialog's logout_yes button; confirming
        // restarts at MainActivity in English, and doing it once more brings the Chinese labels
        // back.
        Phone phone = settings().tap("set_normal").tap("normal_language");
        assertTrue(phone.shown("logout_yes"));
        phone.tap("logout_yes");
        assertEquals(MainActivity.class, phone.top().getClass());
        assertEquals("Settings", phone.text("main_setting"));
        phone.tap("main_setting");
        assertEquals("Settings", phone.text("titlebar_text"));

        phone.tap("set_normal").tap("normal_language").tap("logout_yes");
        assertEquals("设置", phone.text("main_setting"));
    }
}
