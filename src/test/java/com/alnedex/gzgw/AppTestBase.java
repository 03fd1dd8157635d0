package com.alnedex.gzgw;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.alnedex.gzgw.application.App;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.xutils.x;

import java.lang.reflect.Field;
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
    public static final String DEMO_PHONE = "13800000000";
    public static final String DEMO_PASSWORD = "123456";

    protected ShopServer server;

    @Before
    public void startServer() throws Exception {
        server = ShopServer.start(0);
        pointAppAt(server);
    }

    /** The setting that points the app at this machine: its requests go through this proxy. */
    public static void pointAppAt(ShopServer server) {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
    }

    @After
    public void stopServer() throws Exception {
        // xUtils keeps its Application and open databases in statics across tests.
        if (App.dbManager != null) {
            App.dbManager.close();
        }
        Field app = x.Ext.class.getDeclaredField("app");
        app.setAccessible(true);
        app.set(null, null);
        server.stop();
    }

    /** Runs the main looper until the condition holds, while the app's requests run. */
    public static void waitFor(BooleanSupplier condition) {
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

    public static void waitForToast(String text) {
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
            Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(cls, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    /** Opens the activity that the given one started last. */
    public static <T extends Activity> T next(Activity from) {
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
        Activity login = next(launchApp());
        type(login, R.id.et_loginAccount, DEMO_PHONE);
        type(login, R.id.et_loginPassword, DEMO_PASSWORD);
        click(login, R.id.btn_login);
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        return next(login);
    }
}
