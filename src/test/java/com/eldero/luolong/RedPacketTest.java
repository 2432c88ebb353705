/*
 * Exercises red packets end to end between two friends. keys taps the packet keypad digit by
 * digit, and payPassword sets the pay password through the forgotten link on the payment overlay
 * and then opens the keypad. The single-chat test tops up 20, goes through the refusals (balance
 * too low, no amount, wrong password), pays 5, lets the other user take it once, and checks both
 * balances and views. The group test shares a random packet paid through a payment stub that
 * WalletTest switches on and off, and the failure test checks that the loading indicator closes on
 * each error.
 */
package com.eldero.luolong;

import android.content.Intent;
import android.view.View;

import com.eldero.luolong.activities.ChatActivity;
import com.eldero.luolong.activities.RedInfoActivity;
import com.eldero.luolong.activities.RedListActivity;
import com.eldero.luolong.activities.SendRedActivity;
import com.eldero.luolong.activities.SetPassActivity;
import com.eldero.luolong.activities.SetPayActivity;
import com.eldero.luolong.beans.KeyBean;
import com.eldero.luolong.utils.SharedpUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/** Red packets between two contacts, in a single chat paid from the balance and in a group through Alipay. */
@RunWith(RobolectricTestRunner.class)
public class RedPacketTest {
    /**
     * The array index equals the digit, so KEYS[3] is "three" and names the button sendred_three.
     */
    private static final String[] KEYS = {"zero", "one", "two", "three", "four", "five", "six", "seven", "eight", "nine"};

    /** The digits typed on the red-packet keypad. */
    private static Phone keys(Phone phone, String digits) {
        for (char c : digits.toCharArray()) {
            // For '7' the subtraction gives 7, so sendred_seven is tapped; any character other
            // than 0 to 9 falls outside the array and throws.
            phone.tap("sendred_" + KEYS[c - '0']);
        }
        return phone;
    }

    /** The payment overlay's forgotten-password link sets the pay password 123456; then the keypad. */
    private static Phone payPassword(Phone phone) {
        phone.tap("sendred_submit").tap("sendred_forget");
        assertEquals(SetPayActivity.class, phone.top().getClass());
        phone.tap("setpay_one").tap("setpay_two").tap("setpay_three").tap("setpay_four").tap("setpay_five").tap("setpay_six")
                .tap("setpay_submit");
        assertEquals(SendRedActivity.class, phone.top().getClass());
        // The stored pay password must differ from the typed digits, so it is not kept as typed.
        assertNotEquals("123456", SharedpUtil.getString(KeyBean.pay_pwd, ""));
        // sendred_pay brings up the keypad that keys then types into.
        return phone.tap("sendred_pay");
    }

    @Test
    public void packetInASingleChatIsPaidWithThePayPasswordAndTakenOnceByTheOther() {
        String a = EntryTest.newMobile();
        String b = EntryTest.newMobile();
        // The friends pair is reused and a topped up with 20, which is less than the 30 tried
        // next.
        Phone phone = WalletTest.topUp(PrivacyListsTest.friends(a, b), "20")
                .tap("main_newfriends").tap("itemClick").tap("profile_send");
        phone.tap("chatinput_more").tap("chatextend_image", 3).type("sendred_jine", "30").type("sendred_des", "恭喜发财");
        keys(payPassword(phone), "123456");
        // 30 is more than the 20 in the balance, so payment is refused even with the right
        // password.
        assertEquals("余额不足", Phone.toast());
        phone.type("sendred_jine", "").tap("sendred_passll").tap("sendred_clear");
        // One clear removes the last of the six digits and "6" types it again, so the entry
        // completes and the empty amount is caught.
        keys(phone, "6");
        assertEquals("请输入金额", Phone.toast());
        phone.type("sendred_jine", "5").tap("sendred_passll");
        keys(phone, "1");
        assertEquals(SendRedActivity.class, phone.top().getClass());
        // Six clears empty all six slots before a whole new password is typed.
        for (int i = 0; i < 6; i++) {
            phone.tap("sendred_clear");
        }
        keys(phone, "999999");
        assertEquals("支付密码错误", Phone.toast());
        phone.tap("sendred_passll");
        for (int i = 0; i < 6; i++) {
            phone.tap("sendred_clear");
        }
        keys(phone, "123456");
        // With amount 5 and the right password the packet is paid and the chat comes back.
        assertEquals(ChatActivity.class, phone.top().getClass());
        assertEquals("恭喜发财", phone.text("chatrow_greeting"));
        phone.tap("chatrow_bubble");
        assertEquals(RedInfoActivity.class, phone.top().getClass());
        // The sender cannot open his own single-chat packet, so its open button is not clickable.
        assertFalse(phone.view("sendred_click").isClickable());
        phone.back().tap("chatextend_image", 3).tap("titlebar_right");
        assertEquals(RedListActivity.class, phone.top().getClass());
        // With a pay password now set, the same link leads to a different screen that takes the
        // new password twice.
        phone.back().tap("sendred_submit").tap("sendred_forget");
        assertEquals(SetPassActivity.class, phone.top().getClass());
        phone.type("setpa_pass1", "123456").type("setpa_pass2", "654321").tap("setpa_submit");
        // The two entries differ, so 654321 must not be saved.
        assertNotEquals("654321", SharedpUtil.getString(KeyBean.pay_pwd, ""));

        // b opens a's profile through SpaceTest, enters their chat, opens the packet and takes it.
        phone = SpaceTest.profileOf(PrivacyListsTest.logIn(b), a).tap("profile_send").tap("chatrow_bubble").tap("sendred_click");
        assertEquals("领取成功", Phone.toast());
        assertTrue(phone.shown("redinfo_miss"));
        // One packet of 5.00 yuan, which is also the amount b received.
        assertEquals("1个红包共5.00元", phone.text("sendred_count"));
        assertEquals("5.00元", phone.text("red_money"));
        phone.back();
        assertEquals("我领取了你的红包", phone.text("chatrow_text"));
        phone.tap("chatrow_bubble");
        // Reopening the taken packet shows the details and no longer offers to open it.
        assertFalse(phone.shown("redinfo_show"));
        assertTrue(phone.shown("redinfo_miss"));
        phone.back().back().back().back().tap("main_money");
        // b's balance shows the 5.00 just taken.
        assertEquals("￥5.00", phone.text("money_yue"));

        phone = PrivacyListsTest.logIn(a).tap("main_newfriends").tap("itemClick").tap("profile_send").tap("chatrow_bubble");
        // Once b has taken the packet, a sees it as empty and has no open button.
        assertTrue(phone.shown("sendred_none"));
        assertFalse(phone.shown("sendred_click"));
    }

    @Test
    public void packetScreensShowTheirFailureAndCloseTheLoading() {
        Phone phone = EntryTest.signUp(EntryTest.newMobile(), "secret1");
        // The packet id "0" does not exist, so the server's failure text appears as a toast.
        phone.open(new Intent(phone.top(), RedInfoActivity.class).putExtra("rid", "0"));
        assertEquals("红包不存在", Phone.toast());
        assertFalse(Phone.loading());
        phone.back();
        // The records screen is opened while offline, and the loading indicator still has to
        // close.
        Phone.offline();
        phone.open(new Intent(phone.top(), RedListActivity.class));
        Phone.server();
        assertFalse(Phone.loading());
        phone.back();
        // Any token the server does not accept yields the expired-login message.
        SharedpUtil.putString(KeyBean.token, "expired");
        phone.open(new Intent(phone.top(), RedListActivity.class));
        assertEquals("登录已过期，请重新登录", Phone.toast());
        assertFalse(Phone.loading());
    }

    /** A phone's height, so that the details list shows both takers. */
    @Test
    @Config(qualifiers = "h800dp")
    public void randomPacketInAGroupIsSharedMarksTheBestAndShowsInTheRecords() {
        String a = EntryTest.newMobile();
        String b = EntryTest.newMobile();
        Phone phone = PrivacyListsTest.friends(a, b).tap("main_groups").tap("titlebar_right").tap("ll").tap("titlebar_right");
        phone.tap("chatinput_more").tap("chatextend_image", 3);
        // The group created here holds a and b, so two members.
        assertEquals("本群共2人", phone.text("sendred_people"));
        phone.type("sendred_jine", "2").type("sendred_count", "2");
        // In the per-packet mode 2 each times a count of 2 gives 4.0 in total.
        assertEquals("4.0", phone.text("sendred_money"));
        phone.tap("sendred_typec").type("sendred_jine", "10");
        // sendred_typec switches to the random mode, where the 10 typed is the total itself.
        assertEquals("10.0", phone.text("sendred_money"));
        // The second payment option is chosen, which goes through the payment stub instead of the
        // balance.
        phone.type("sendred_des", "大家好").tap("sendred_submit").tap("sendred_paytype").tap("item_text", 2).tap("sendred_pay");
        // With the stub not yet marked paid, the payment fails and the packet screen stays.
        keys(phone, "123456").waitFor(() -> "支付失败".equals(Phone.toast()));
        assertEquals(SendRedActivity.class, phone.top().getClass());
        WalletTest.paid(true);
        // The finally block turns the paid stub off again even when the wait fails, so later tests
        // start with payments failing.
        try {
            Phone paying = phone.tap("sendred_passll").tap("sendred_clear");
            keys(paying, "6").waitFor(() -> paying.top() instanceof ChatActivity);
        } finally {
            WalletTest.paid(false);
        }
        assertEquals("大家好", phone.text("chatrow_greeting"));

        phone = PrivacyListsTest.logIn(b).tap("main_groups").tap("itemClick").tap("chatrow_bubble").tap("sendred_click");
        assertEquals("领取成功", Phone.toast());
        // One of the two shares is taken, out of 10.00 in total.
        assertEquals("已领取1/2个,共10.00元", phone.text("sendred_count"));

        phone = PrivacyListsTest.logIn(a).tap("main_groups").tap("itemClick").tap("chatrow_bubble").tap("sendred_click");
        assertEquals("已领取2/2个,共10.00元", phone.text("sendred_count"));
        double[] price = new double[2];
        for (int i = 0; i < 2; i++) {
            // Rows 1 and 2 hold the two takers; the 元 suffix is removed before parsing.
            price[i] = Double.parseDouble(phone.text("red_money", i + 1).replace("元", ""));
        }
        // The random split must add up to the 10 paid, within 0.001.
        assertEquals(10.0, price[0] + price[1], 0.001);
        for (int i = 0; i < 2; i++) {
            View best = phone.view("itemClick", i + 1).findViewById(R.id.red_best);
            // The best marker shows exactly on the larger share; if the two are equal, both rows
            // carry it.
            assertEquals(price[i] == Math.max(price[0], price[1]), best.getVisibility() == View.VISIBLE);
        }
        phone.tap("titlebar_right");
        // The records show a sending 10.00 in one packet and receiving one share.
        assertEquals("10.00", phone.text("redlist_put"));
        assertEquals("共发出1个", phone.text("redlist_putcount"));
        assertEquals("共收到1个", phone.text("redlist_getcount"));
        // The second record row shows the packet a sent as a negative amount.
        assertEquals("-10.00元", phone.text("red_money", 2));
    }
}
