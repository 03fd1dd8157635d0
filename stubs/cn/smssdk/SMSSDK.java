// Stand-in for the Mob SMS SDK (cn.smssdk.SMSSDK; the SDK is not served by any registry).
// getVerificationCode asks the shop stub server for a code for the phone on a worker thread:
// an HTTP GET to http://smssdk.stub/verificationCode?zone=<zone>&phone=<phone> through the JVM's
// default proxy setting (http.proxyHost/http.proxyPort point it at the stub server, which makes
// the code, prints it as the delivered text message and answers {"code":1}). Each registered
// handler then gets afterEvent(EVENT_GET_VERIFICATION_CODE, RESULT_COMPLETE, Boolean.FALSE), or
// RESULT_ERROR with the failure, on that worker thread.
package cn.smssdk;

import android.content.Context;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SMSSDK {

    public static final int RESULT_COMPLETE = -1;
    public static final int RESULT_ERROR = 0;

    public static final int EVENT_GET_SUPPORTED_COUNTRIES = 1;
    public static final int EVENT_GET_VERIFICATION_CODE = 2;
    public static final int EVENT_SUBMIT_VERIFICATION_CODE = 3;

    static final String CODE_URL = "http://smssdk.stub/verificationCode";

    private static final List<EventHandler> handlers = new CopyOnWriteArrayList<EventHandler>();

    /**
     * The app key and secret are ignored here; the real SDK registers the app with them.
     */
    public static void initSDK(Context context, String appKey, String appSecret) {
    }

    public static void registerEventHandler(EventHandler handler) {
        handlers.add(handler);
    }

    public static void unregisterAllEventHandler() {
        handlers.clear();
    }

    public static void getVerificationCode(final String zone, final String phone) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                int result;
                Object data;
                try {
                    String url = CODE_URL + "?zone=" + URLEncoder.encode(zone, "UTF-8")
                            + "&phone=" + URLEncoder.encode(phone, "UTF-8");
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setConnectTimeout(10000);
                    connection.setReadTimeout(10000);
                    try {
                        int status = connection.getResponseCode();
                        if (status != HttpURLConnection.HTTP_OK) {
                            throw new IOException("verification code request answered " + status);
                        }
                        String body = read(connection.getInputStream());
                        if (new JSONObject(body).optInt("code") != 1) {
                            throw new IOException("verification code not sent: " + body);
                        }
                    } finally {
                        connection.disconnect();
                    }
                    result = RESULT_COMPLETE;
                    data = Boolean.FALSE;
                } catch (Exception e) {
                    result = RESULT_ERROR;
                    data = e;
                }
                for (EventHandler handler : handlers) {
                    handler.afterEvent(EVENT_GET_VERIFICATION_CODE, result, data);
                }
            }
        }).start();
    }

    private static String read(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
