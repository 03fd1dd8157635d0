package com.alnedex.gzgw;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alnedex.gzgw.application.App;
import com.alnedex.gzgw.fragment.MeFreagment;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.xutils.x;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.function.BooleanSupplier;

import server.ShopServer;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared test helper: a fresh stub shop server per test, the app pointed at it through the JVM's
 * proxy setting, and the app's own start (the launcher intent) and login.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /**
     * The phone of the demo member, who owns the seeded cart and addresses.
     */
    public static final String DEMO_PHONE = "13800000000";
    public static final String DEMO_PASSWORD = "123456";

    protected ShopServer server;

    @Before
    public void startServer() throws Exception {
        // The port the server actually listens on is read back through port().
        server = ShopServer.start(0);
        pointAppAt(server);
    }

    /** The setting that points the app at this machine: its requests go through this proxy. */
    public static void pointAppAt(ShopServer server) {
        // The JVM proxy properties send the app's plain HTTP requests to the stub server, whatever
        // host they name.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
    }

    @After
    public void stopServer() throws Exception {
        // xUtils keeps its Application and open databases in statics across tests.
        if (App.dbManager != null) {
            App.dbManager.close();
        }
        // The database is closed before xUtils' static app field is cleared, so the next test's
        // Application sets xUtils up again. The server stops last.
        Field app = x.Ext.class.getDeclaredField("app");
        app.setAccessible(true);
        app.set(null, null);
        server.stop();
    }

    /** Runs the main looper until the condition holds, while the app's requests run. */
    public static void waitFor(BooleanSupplier condition) {
        // Gives up after 10 s. Each pass runs posted main-thread work, and the 20 ms sleep lets
        // the background requests progress.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("timed out waiting");
    }

    /** Polls the stub server for about 5 s, without running the app's main looper, until the condition holds. */
    public static void waitForServer(Callable<Boolean> condition) throws Exception {
        // 250 passes of 20 ms is about 5 s. On timeout it returns without failing, so the caller
        // must assert afterwards.
        for (int i = 0; i < 250 && !condition.call(); i++) Thread.sleep(20);
    }

    public static void waitForToast(String text) {
        // A leftover toast with the same text satisfies this at once. Call ShadowToast.reset()
        // before the action, as saveExpecting does.
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Taps the app's icon: the manifest's launcher intent. */
    public static Activity launchApp() {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        return start(intent);
    }

    /** Creates, starts and resumes the activity the intent names. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T start(Intent intent) {
        try {
            // The intent must name its component, which these tests' intents do. setup() creates,
            // starts and resumes the activity.
            Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(cls, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    /** Opens the activity that the given one started last. */
    public static <T extends Activity> T next(Activity from) {
        // getNextStartedActivity consumes the intent, so a second call returns a later one. The
        // waits use peekNextStartedActivity, which does not consume it.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started", intent);
        return start(intent);
    }

    public static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    public static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        view.performClick();
    }

    /** Logs the demo member in through the launcher and the login screen; returns the tabs. */
    public static MainActivity login() {
        return loginAs(DEMO_PHONE);
    }

    /** Logs a member of the server's data (all have the demo password) in from the launcher. */
    public static MainActivity loginAs(String phone) {
        return logIn(next(launchApp()), phone, DEMO_PASSWORD);
    }

    /** Fills in the login screen, taps log in and returns the tabs it opens. */
    public static MainActivity logIn(Activity login, String phone, String password) {
        type(login, R.id.et_loginAccount, phone);
        type(login, R.id.et_loginPassword, password);
        click(login, R.id.btn_login);
        // Login is an asynchronous request. Its answer is known to have arrived once the login
        // screen starts an activity.
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        return next(login);
    }

    /** Opens the Me tab and waits for the member's name from the server. */
    public static MeFreagment meTab(MainActivity main) {
        click(main, R.id.btn_me);
        // Page 3 of the tab adapter is the Me tab. Page 2 is the cart and page 1 the categories.
        MeFreagment me = (MeFreagment) main.adapter.getItem(3);
        waitFor(() -> me.tv_me_userName.getText().length() > 0);
        return me;
    }

    /** The text of the view with this id in row i of the list, as its adapter draws the row. */
    public static String row(ListView list, int i, int id) {
        // The row is drawn fresh through the adapter with a null convertView.
        return ((TextView) list.getAdapter().getView(i, null, list).findViewById(id)).getText().toString();
    }

    /** Runs the main looper for about a second: time enough for a request the app might send. */
    public static void settle() {
        // 50 passes of 20 ms is about one second.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            SystemClock.sleep(20);
        }
    }

    /** Taps the given button of the dialog that shows last. */
    public static void confirm(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        // Runs the work the tap posted, such as the dialog's dismissal and any request it starts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Whether the view, or a TextView inside it, shows exactly this text. */
    public static boolean shows(View view, String text) {
        // Depth-first search for an exact match, not a substring.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    public static String text(View parent, int id) {
        TextView v = parent.findViewById(id);
        // Returns null when the id is not in the parent.
        return v == null ? null : v.getText().toString();
    }

    /** Asks the stub server directly (not through the app), e.g. to check what a tap changed. */
    public static JSONObject api(ShopServer server, String method, String... params) throws Exception {
        StringBuilder body = new StringBuilder("method=" + method);
        // The params are name/value pairs, so an odd count throws. Only the values are
        // URL-encoded.
        for (int i = 0; i < params.length; i += 2) {
            body.append('&').append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port()
                + "/mobile/api.php?act=appapi").openConnection(Proxy.NO_PROXY);
        c.setDoOutput(true);
        c.getOutputStream().write(body.toString().getBytes("UTF-8"));
        // The "\\A" delimiter makes the whole body one token. An error status makes getInputStream
        // throw.
        try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            return new JSONObject(s.next());
        }
    }
}
