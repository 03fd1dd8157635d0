package com.alnedex.gzgw.utils;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.alipay.sdk.app.PayTask;

/**
 * Hands the order string from mk.orders.nowOrderPay to the Alipay SDK on a worker thread (pay()
 * blocks) and posts the SDK's result text to the handler as SDK_PAY_FLAG, which PayResult reads.
 */
public class PayUtils {

    public static final int SDK_PAY_FLAG = 1;

    public static void alipay(final Activity activity, final String orderInfo, final Handler handler) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                PayTask payTask = new PayTask(activity);
                // pay blocks until the user finishes, so it must stay off the main thread. true
                // asks the SDK to show its loading view.
                String result = payTask.pay(orderInfo, true);
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                // The result runs on the handler's thread, so the handler must be bound to the
                // main looper to touch views.
                handler.sendMessage(msg);
            }
        }).start();
    }
}
