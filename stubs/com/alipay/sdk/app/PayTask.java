// Stand-in for the Alipay SDK's PayTask (the SDK is not served by any registry). It is a billing
// stand-in: no money moves, so pay() answers "not paid" (resultStatus 6001, cancelled) unless a
// test has called setAnswerPaidForTests(true); then it answers paid (resultStatus 9000). Nothing
// in the app calls that setter.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

    private static volatile boolean answerPaid = false;

    public static void setAnswerPaidForTests(boolean paid) {
        answerPaid = paid;
    }

    public PayTask(Activity activity) {
    }

    /**
     * Ignores showLoading and opens no payment screen, unlike Alipay's.
     */
    public String pay(String orderInfo, boolean showLoading) {
        if (answerPaid) {
            return "resultStatus={9000};result={" + orderInfo + "};memo={paid (test stand-in)}";
        }
        return "resultStatus={6001};result={};memo={not paid: payment stand-in}";
    }
}
