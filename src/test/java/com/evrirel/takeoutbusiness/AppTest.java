package com.evrirel.takeoutbusiness;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.evrirel.takeoutbusiness.db.SharedPreferencesDB;
import com.evrirel.takeoutbusiness.net.OkHttpClientManager;
import com.squareup.okhttp.OkHttpClient;
import com.sun.net.httpserver.HttpServer;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;

import stub.server.BackendServer;

/** Base of the app's tests: the backend stand-in on R.string.request_url's port, from the tests' own seed. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected BackendServer server;

    @Before
    public void startServer() throws Exception {
        server = BackendServer.start(8989, Paths.get("src/test/resources/seed.json"));
    }

    /**
     * Robolectric resets Android's state between tests, not EventBus's default instance: without this a screen left
     * open by an earlier test still receives the events (and FileProvider then caches that test's files folder).
     */
    @Before
    public void newEventBus() throws Exception {
        Field defaultInstance = EventBus.class.getDeclaredField("defaultInstance");
        defaultInstance.setAccessible(true);
        defaultInstance.set(null, null);
    }

    @After
    public void stopServer() {
        server.stop();
        if (fake != null) fake.stop(0);
    }

    private HttpServer fake;
    private final Map<String, String> answers = new ConcurrentHashMap<>();
    /** The body of the last request the fake was sent, by path. */
    protected final Map<String, String> asked = new ConcurrentHashMap<>();

    /**
     * Answers this path with this body from now on, in place of the backend stand-in, as a server that leaves
     * fields out would. An empty body drops the connection; a path with no answer gets status 404.
     */
    protected void answer(String path, String body) throws IOException {
        answers.put(path, body);
        if (fake != null) return;
        server.stop();
        fake = HttpServer.create(new InetSocketAddress("127.0.0.1", 8989), 0);
        fake.createContext("/", ex -> {
            String p = ex.getRequestURI().getPath();
            asked.put(p, new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            byte[] b = answers.getOrDefault(p, "{\"status\":404,\"message\":\"接口不存在\"}").getBytes(StandardCharsets.UTF_8);
            if (b.length > 0) {
                ex.sendResponseHeaders(200, b.length);
                ex.getResponseBody().write(b);
            }
            ex.close();
        });
        fake.start();
    }

    static OkHttpClient client() {
        try {
            Field f = OkHttpClientManager.class.getDeclaredField("client");
            f.setAccessible(true);
            return (OkHttpClient) f.get(null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Waits until the app's requests are answered and their callbacks have run. */
    static void settle() {
        waitFor(() -> client().getDispatcher().getRunningCallCount() == 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Adds the fragment to a plain activity that, as each screen of the app does, opens the stored login. */
    static <T extends Fragment> T host(T fragment, int type) {
        Bundle b = new Bundle();
        b.putInt("type", type);
        fragment.setArguments(b);
        FragmentActivity a = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        SharedPreferencesDB.getInstance(a);
        a.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment;
    }

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Stores a logged-in merchant as LoginActivity does (seed tokens: token-a is merchant 1, status 4). */
    protected static void loggedIn(String token, String userId, String status) {
        app().getSharedPreferences("takeout_business", Context.MODE_PRIVATE).edit()
                .putString("token", token).putString("userId", userId).putString("status", status)
                .putBoolean("isFirst", false).commit();
    }

    protected static void wifi() {
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** Runs the main looper (where OkHttp's callbacks land) until the condition holds, at most 10 s. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    protected static <T extends Activity> T start(Class<T> type) {
        return start(type, new Intent(app(), type));
    }

    protected static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The next activity started, whether by the activity or by the application context. */
    protected static Intent next(Activity from) {
        Intent i = shadowOf(from).getNextStartedActivity();
        return i != null ? i : shadowOf(app()).getNextStartedActivity();
    }

    protected static String nextName(Activity from) {
        Intent i = next(from);
        return i == null ? null : i.getComponent().getShortClassName().replaceFirst(".*\\.", "");
    }

    /** Every visible text under a view, one per line. */
    protected static String texts(View v) {
        StringBuilder b = new StringBuilder();
        if (v.getVisibility() != View.VISIBLE) return "";
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) b.append(((TextView) v).getText()).append('\n');
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) b.append(texts(((ViewGroup) v).getChildAt(i)));
        return b.toString();
    }

    protected static String texts(Activity a) {
        return texts(a.getWindow().getDecorView());
    }

    /** waitFor that also lets frames run, so a list lays out its new rows. */
    protected static void waitLaid(BooleanSupplier condition) {
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return condition.getAsBoolean();
        });
    }

    /** The text of a view under root; "" while root is not there, as a list row between two layouts. */
    protected static String text(View root, int id) {
        return root == null ? "" : ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    protected static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }
}
