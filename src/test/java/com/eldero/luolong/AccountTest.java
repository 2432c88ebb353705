package com.eldero.luolong;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.eldero.cs.smart.SmartRefreshLayout;
import com.eldero.luolong.activities.AccountActivity;
import com.eldero.luolong.activities.MainActivity;
import com.eldero.luolong.activities.SetLuolongActivity;
import com.eldero.luolong.activities.SetPassActivity;
import com.eldero.luolong.activities.SetPayActivity;
import com.eldero.luolong.beans.KeyBean;
import com.eldero.luolong.utils.SharedpUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The account: its id set once, the log-in and pay passwords, the bound mobile and the devices. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    static Phone account(String mobile) {
        Phone phone = EntryTest.signUp(mobile, "secret1");
        return phone.open(new Intent(phone.top(), AccountActivity.class));
    }

    @Test
    public void accountShowsItsIdAndMaskedMobileAndTheIdIsSetOnce() {
        String mobile = EntryTest.newMobile();
        Phone phone = account(mobile);
        assertEquals(SharedpUtil.getString(KeyBean.user_id, ""), phone.text("account_luolong"));
        assertEquals(mobile.substring(0, 3) + "****" + mobile.substring(7), phone.text("account_mobile"));

        String id = "id" + mobile.substring(5);
        phone.tap("account_luolongll").type("setll_edit", id).tap("titlebar_right");
        assertTrue(phone.text("logout_des").contains(id));
        phone.tap("logout_yes");
        assertEquals(AccountActivity.class, phone.top().getClass());
        assertEquals(id, phone.text("account_luolong"));
        phone.tap("account_luolongll");
        assertFalse(phone.view("setll_edit").isEnabled());
    }

    @Test
    public void logInPasswordChangesWithTheOldOneOrAnSmsCode() {
        String mobile = EntryTest.newMobile();
        Phone phone = account(mobile).tap("account_setpass");
        phone.type("setpa_pass1", "wrong").type("setpa_pass2", "secret2").tap("setpa_submit");
        assertEquals("原密码错误", Phone.toast());
        phone.type("setpa_pass1", "secret1").tap("setpa_submit");
        assertEquals(AccountActivity.class, phone.top().getClass());

        phone.tap("account_setpass").tap("pass_mobile").tap("setpa_submit");
        assertEquals("请输入验证码", Phone.toast());
        phone.tap("setpa_getcode").type("setpa_code", Phone.server().smsCode(mobile))
                .type("setpa_pass2", "secret3").tap("setpa_submit");
        assertEquals(AccountActivity.class, phone.top().getClass());

        SharedpUtil.putBoolean(KeyBean.ls, false);
        phone = new Phone().start().type("login_pass", "secret2").tap("login_login");
        assertEquals("账号或密码错误", Phone.toast());
        phone.type("login_pass", "secret3").tap("login_login");
        assertEquals(MainActivity.class, phone.top().getClass());
    }

    @Test
    public void payPasswordIsSetOnTheKeypadThenChanged() {
        Phone phone = account(EntryTest.newMobile()).tap("account_setpay");
        assertEquals(SetPayActivity.class, phone.top().getClass());
        phone.tap("setpay_one").tap("setpay_two").tap("setpay_three").tap("setpay_submit");
        assertEquals(SetPayActivity.class, phone.top().getClass());
        phone.tap("setpay_clear").tap("setpay_nine").tap("setpay_four").tap("setpay_five").tap("setpay_six");
        assertTrue(phone.view("setpay_pass6").isShown());
        phone.tap("setpay_submit");
        assertEquals(AccountActivity.class, phone.top().getClass());
        assertEquals("密码设置成功", Phone.toast());
        assertFalse(SharedpUtil.getString(KeyBean.pay_pwd, "").isEmpty());

        phone.tap("account_setpay");
        assertEquals(SetPassActivity.class, phone.top().getClass());
        phone.type("setpa_pass1", "111111").type("setpa_pass2", "654321").tap("setpa_submit");
        assertEquals("原密码错误", Phone.toast());
        phone.type("setpa_pass1", "129456").tap("setpa_submit");
        assertEquals("密码设置成功", Phone.toast());
        assertEquals(AccountActivity.class, phone.top().getClass());
    }

    @Test
    public void boundMobileChangesWithBothCodes() {
        String mobile = EntryTest.newMobile();
        String next = EntryTest.newMobile();
        Phone phone = account(mobile).tap("account_mobilell").tap("setph_getcode1")
                .type("setph_code1", Phone.server().smsCode(mobile)).tap("setph_submit");
        assertEquals("请输入手机号", Phone.toast());
        phone.type("setph_phone2", next).tap("setph_getcode2").type("setph_code2", "000000").tap("setph_submit");
        assertEquals("验证码错误", Phone.toast());
        phone.type("setph_code2", Phone.server().smsCode(next)).tap("setph_submit");
        assertEquals(AccountActivity.class, phone.top().getClass());
        assertEquals(next.substring(0, 3) + "****" + next.substring(7), phone.text("account_mobile"));
    }

    @Test
    public void devicesListTheLogIns() {
        Phone phone = account(EntryTest.newMobile()).tap("account_device");
        RecyclerView list = (RecyclerView) phone.view("list_recycler");
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(android.os.Build.BRAND + " " + android.os.Build.MODEL, phone.text("list_title"));
        phone.drag("list_recycler", true);
        assertFalse(((SmartRefreshLayout) phone.view("list_smart")).isLoading());
    }
}
