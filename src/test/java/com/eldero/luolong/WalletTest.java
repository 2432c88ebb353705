/*
 * Drives the wallet screens with a new account each time. The payment call's outcome is chosen by
 * paid, which writes a static field through reflection, and topUp sets it true only for its own
 * payment, resetting it in a finally block so later taps answer unpaid. Balances are read from the
 * shown text, and the history's second page uses SpaceTest's load-more helper.
 */
package com.eldero.luolong;

import android.support.v7.widget.RecyclerView;

import com.alipay.sdk.app.PayTask;
import com.eldero.luolong.activities.DetailActivity;
import com.eldero.luolong.activities.YueActivity;
import com.eldero.luolong.activities.ZfbActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The wallet: balance, top-up through the payment service, withdrawal, history and the Alipay account. */
@RunWith(RobolectricTestRunner.class)
public class WalletTest {

    /** The payment service answers paid (test code only). */
    static void paid(boolean paid) {
        try {
            // The field is static, so null is the target; setAccessible lets the write reach it,
            // and a missing field is rethrown unchecked so the test fails at once.
            Field f = PayTask.class.getDeclaredField("paid");
            f.setAccessible(true);
            f.set(null, paid);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** From home: binds an Alipay account and tops up amount, paid; back at home. */
    static Phone topUp(Phone phone, String amount) {
        // An account is bound first, because a top-up without one opens the account screen
        // instead.
        phone.tap("main_money").tap("money_zfb").type("money_edit", "pay@example.com").type("money_name", "张三")
                .tap("money_bind").back().tap("money_yuetop").tap("money_push").type("cash_edit", amount);
        paid(true);
        try {
            // The payment result arrives after the tap, so the test waits for the success toast.
            phone.tap("cash_zfb").waitFor(() -> "支付成功".equals(Phone.toast()));
        } finally {
            paid(false);
        }
        // Two backs return from the top-up screens to home.
        return phone.back().back();
    }

    @Test
    public void walletShowsTheBalanceAndItsCellsAreInDevelopment() {
        Phone phone = EntryTest.signUp(EntryTest.newMobile(), "secret1").tap("main_money");
        // A new account starts at ￥0.00.
        assertEquals("￥0.00", phone.text("money_yue"));
        // main_gl 2 and money_sfk both open the notice that the feature is in development.
        phone.tap("main_gl", 2);
        assertEquals("该功能正在开发中", phone.text("logout_des"));
        phone.tap("logout_yes").tap("money_sfk");
        assertEquals("该功能正在开发中", phone.text("logout_des"));
    }

    @Test
    public void topUpAskedFirstForAnAccountAndAnsweredUnpaidLeavesTheBalance() {
        Phone phone = EntryTest.signUp(EntryTest.newMobile(), "secret1").tap("main_money").tap("money_yuetop")
                .tap("money_push").tap("cash_zfb");
        assertEquals(ZfbActivity.class, phone.top().getClass());
        phone.type("money_edit", "pay@example.com").type("money_name", "张三").tap("money_bind").back();
        assertEquals(YueActivity.class, phone.top().getClass());
        // Amount 0 is refused with 请输入金额; 10 with paid false gives 支付失败 and the balance stays
        // 0.00, shown on this screen without the currency sign.
        phone.tap("money_push").type("cash_edit", "0").tap("cash_zfb");
        assertEquals("请输入金额", Phone.toast());
        phone.type("cash_edit", "10").tap("cash_zfb").waitFor(() -> "支付失败".equals(Phone.toast()));
        assertEquals("0.00", phone.text("money_yue"));
    }

    @Test
    public void alipayAccountIsBoundWithAccountAndNameThenUnbound() {
        // Binding checks the account first and the real name second, one toast each.
        Phone phone = EntryTest.signUp(EntryTest.newMobile(), "secret1").tap("main_money").tap("money_zfb").tap("money_bind");
        assertEquals("请输入支付宝账号", Phone.toast());
        phone.type("money_edit", "pay@example.com").tap("money_bind");
        assertEquals("请输入真实姓名", Phone.toast());
        phone.type("money_name", "张三").tap("money_bind");
        assertEquals("pay@example.com", phone.text("money_text"));
        assertEquals("解除绑定", phone.text("money_bind"));
        // A bound account's button reads 解除绑定; tapping it unbinds and shows the input again.
        phone.tap("money_bind");
        assertTrue(phone.shown("money_edit"));
    }

    @Test
    public void paidTopUpIsCreditedWithdrawalsTakeItAndTheHistoryPages() {
        Phone phone = topUp(EntryTest.signUp(EntryTest.newMobile(), "secret1"), "50").tap("main_money");
        assertEquals("￥50.00", phone.text("money_yue"));
        // Withdrawing 60 from 50 is refused with 余额不足.
        phone.tap("money_yuetop").tap("money_cash").type("cash_edit", "60").tap("cash_zfb");
        assertEquals("余额不足", Phone.toast());
        // Ten withdrawals of 2 take 20, leaving 50 - 20 = 30.00.
        for (int i = 0; i < 10; i++) {
            phone.tap("money_cash").type("cash_edit", "2").tap("cash_zfb");
        }
        assertEquals("提现成功", Phone.toast());
        assertEquals("30.00", phone.text("money_yue"));
        phone.tap("titlebar_right");
        assertEquals(DetailActivity.class, phone.top().getClass());
        RecyclerView list = (RecyclerView) phone.view("list_recycler");
        // The history's first page holds ten records, newest first, each -2.00; the retried load
        // adds the eleventh, one record more.
        assertEquals(10, list.getAdapter().getItemCount());
        assertEquals("-2.00", phone.text("list_other"));
        SpaceTest.loadMoreAfterAFailure(phone, "list_recycler");
        assertEquals(11, list.getAdapter().getItemCount());
    }
}
