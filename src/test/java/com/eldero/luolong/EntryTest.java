package com.eldero.luolong;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.eldero.luolong.activities.FirstActivity;
import com.eldero.luolong.activities.LoginActivity;
import com.eldero.luolong.activities.MainActivity;
import com.eldero.luolong.activities.SetInfoActivity;
import com.eldero.luolong.activities.YiDaoActivity;
import com.eldero.luolong.beans.KeyBean;
import com.eldero.luolong.utils.SharedpUtil;
import com.hyphenate.chat.EMClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicLong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The entry flow from the app's start: guide, welcome, sign-up, log-in, reset and auto-login. */
@RunWith(RobolectricTestRunner.class)
public class EntryTest {
    private static final AtomicLong mobiles = new AtomicLong(13800000000L + System.nanoTime() % 1000 * 1000);

    static String newMobile() {
        return String.valueOf(mobiles.incrementAndGet());
    }

    /** From the start, past the guide to the log-in form. */
    static Phone toLogin() {
        Phone phone = new Phone();
        SharedpUtil.putBoolean(KeyBean.yd, true);
        return phone.start();
    }

    /** Signs up through the form as a new user would; the phone ends at the profile form. */
    static Phone register(String mobile, String pwd) {
        return toLogin().tap("login_signup").type("login_mobile", mobile).tap("login_send")
                .type("login_code", Phone.server().smsCode(mobile)).type("login_pass", pwd).tap("login_login");
    }

    /** Signs up and completes the profile; the phone ends at home. */
    static Phone signUp(String mobile, String pwd) {
        Phone phone = register(mobile, pwd).type("setinfo_nickname", "用户" + mobile.substring(7))
                .tap("setinfo_sexll").tap("list_yes").tap("setinfo_areall").tap("list_yes")
                .type("setinfo_gexing", "签名").tap("setinfo_submit");
        assertEquals(Phone.toast(), MainActivity.class, phone.top().getClass());
        return phone;
    }

    @Test
    public void guideShowsOnTheFirstStartOnlyAndLeadsToLogIn() {
        Phone phone = new Phone().start();
        assertEquals(YiDaoActivity.class, phone.top().getClass());
        ViewPager pager = (ViewPager) phone.view("yidao_viewpager");
        assertEquals(3, pager.getAdapter().getCount());
        phone.tap("yidao_viewpager");
        assertEquals(YiDaoActivity.class, phone.top().getClass());
        pager.setCurrentItem(2, false);
        phone.settle().tap("yidao_viewpager");
        assertEquals(LoginActivity.class, phone.top().getClass());
        assertTrue(SharedpUtil.getBoolean(KeyBean.yd, false));

        assertEquals(LoginActivity.class, new Phone().start().top().getClass());
    }

    @Test
    public void welcomeOpensLogInAndSignUp() {
        Phone phone = toLogin().tap("titlebar_left");
        assertEquals(FirstActivity.class, phone.top().getClass());
        phone.tap("first_signup");
        assertEquals("注册", phone.text("login_login"));
        assertEquals(View.VISIBLE, phone.view("login_codell").getVisibility());
        phone.back().back();
        assertEquals(FirstActivity.class, phone.top().getClass());
        phone.tap("first_login");
        assertEquals("登录", phone.text("login_login"));
        assertTrue(phone.view("login_forgot").isShown());
    }

    @Test
    public void signUpCountsDownTheCodeAndLogsInToChatAndHome() {
        String mobile = newMobile();
        Phone phone = toLogin().tap("login_signup").type("login_mobile", mobile).tap("login_send");
        assertEquals("验证码已发送", Phone.toast());
        phone.waitFor(() -> phone.text("login_send").matches("\\d+S"));
        String code = Phone.server().smsCode(mobile);
        phone.tap("login_send");
        assertEquals(code, Phone.server().smsCode(mobile));

        phone.type("login_code", code).type("login_pass", "secret1").tap("login_login");
        assertEquals(SetInfoActivity.class, phone.top().getClass());
        assertEquals("登陆成功", Phone.toast());
        String userId = SharedpUtil.getString(KeyBean.user_id, "");
        assertEquals(userId, EMClient.getInstance().getCurrentUser());
        assertEquals(mobile, SharedpUtil.getString(KeyBean.mobile, ""));
        assertEquals("0", SharedpUtil.getString(KeyBean.re_account, ""));
    }

    @Test
    public void signUpRefusesWhatIsMissing() {
        Phone phone = toLogin().tap("login_signup").tap("login_xieyi").tap("login_login");
        assertEquals("请先同意用户协议", Phone.toast());
        phone.tap("login_xieyi").tap("login_login");
        assertEquals("请输入手机号", Phone.toast());
        phone.type("login_mobile", newMobile()).tap("login_login");
        assertEquals("请输入验证码", Phone.toast());
        phone.type("login_code", "000000").tap("login_login");
        assertEquals("请输入密码", Phone.toast());
        phone.type("login_pass", "secret1").tap("login_login");
        assertEquals("验证码错误", Phone.toast());
        assertEquals(LoginActivity.class, phone.top().getClass());
        phone.type("login_mobile", "").tap("login_send");
        assertEquals("请输入手机号", Phone.toast());
    }

    @Test
    public void logInWithMobileAndPasswordAndTheServersRefusal() {
        String mobile = newMobile();
        signUp(mobile, "secret1");
        SharedpUtil.putBoolean(KeyBean.ls, false);
        Phone phone = new Phone().start();
        assertEquals(mobile, phone.text("login_mobile"));
        assertNotNull(((ImageView) phone.type("login_mobile", newMobile()).view("login_avatar")).getDrawable());
        phone.type("login_mobile", mobile);
        phone.tap("login_login");
        assertEquals("请输入密码", Phone.toast());
        phone.type("login_pass", "wrong").tap("login_login");
        assertEquals("账号或密码错误", Phone.toast());
        assertEquals(LoginActivity.class, phone.top().getClass());
        phone.type("login_pass", "secret1").tap("login_login");
        assertEquals(MainActivity.class, phone.top().getClass());
        phone.back();
        assertTrue(phone.top() == null || phone.top().isFinishing());
    }

    @Test
    public void emptyLogInFormShowsItsToasts() {
        Phone phone = toLogin().type("login_mobile", "").tap("login_login");
        assertEquals("请输入手机号", Phone.toast());
    }

    @Test
    public void resetForgottenPasswordThenOnlyTheNewOneLogsIn() {
        String mobile = newMobile();
        signUp(mobile, "secret1");
        SharedpUtil.putBoolean(KeyBean.ls, false);
        Phone phone = new Phone().start().tap("login_forgot");
        assertEquals("确定", phone.text("login_login"));
        phone.tap("login_send").type("login_code", Phone.server().smsCode(mobile)).type("login_pass", "secret2")
                .tap("login_login");
        assertEquals("密码已重置", Phone.toast());
        assertEquals("登录", phone.text("login_login"));
        phone.type("login_pass", "secret1").tap("login_login");
        assertEquals("账号或密码错误", Phone.toast());
        phone.type("login_pass", "secret2").tap("login_login");
        assertEquals(MainActivity.class, phone.top().getClass());
    }

    @Test
    public void startingAgainWhileLoggedInGoesHomeWithoutTheForm() {
        signUp(newMobile(), "secret1");
        Phone phone = new Phone().start();
        assertEquals(MainActivity.class, phone.top().getClass());
        phone.back();
        assertTrue(phone.top() == null || phone.top().isFinishing());
        assertFalse(SharedpUtil.getString(KeyBean.token, "").isEmpty());
    }
}
