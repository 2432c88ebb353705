// Stand-in for the Alipay payment SDK's PayTask (com.alipay.sdk.app), which cannot be had here.
// It is a billing service that always answers "not paid": whatever order it is given, payV2
// returns resultStatus "6001" (the code Alipay gives for a payment that was not completed) with
// a memo. Nothing in the app can make it answer paid; only test code may stand in a paid answer
// (the private field paid, which nothing in the app sets). The merchant's server asks the service
// whether an order was paid (isPaid), as it would query a trade.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class PayTask {
    private static boolean paid;
    private static final Set<String> PAID = Collections.synchronizedSet(new HashSet<String>());

    public PayTask(Activity activity) {
    }

    /** Like the SDK's, meant to run off the main thread; the order stays unpaid. */
    public Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
        Map<String, String> result = new HashMap<String, String>();
        if (paid) {
            PAID.add(orderInfo);
            result.put("resultStatus", "9000");
            result.put("result", orderInfo);
            result.put("memo", "");
            return result;
        }
        result.put("resultStatus", "6001");
        result.put("result", "");
        result.put("memo", "支付未完成");
        return result;
    }

    /** Whether the service took the payment of this order. */
    public static boolean isPaid(String orderInfo) {
        return PAID.contains(orderInfo);
    }
}
