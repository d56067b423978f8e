package com.nortafen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.design.widget.TabLayout;

import com.android.volley.RequestQueue;
import com.nortafen.main.MainActivity;
import com.nortafen.server.Server;
import com.nortafen.util.PasswordEncoder;

import org.junit.rules.ExternalResource;
import org.junit.rules.TestRule;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Callable;

/** What the tests share: the server, waiting for the app's network answers, a saved login (and the Me tab), the next screen. */
public final class Await {

    private static Server server;

    private Await() {
    }

    /** Each test class's rule: the replacement server started before each test and stopped after it. */
    public static TestRule serving() {
        return new ExternalResource() {
            @Override
            protected void before() throws Exception {
                server = Server.start();
            }

            @Override
            protected void after() {
                server.stop();
            }
        };
    }

    /** The running test's server, which serving() started. */
    public static Server server() {
        return server;
    }

    /** Runs the main looper (where Volley delivers) until the condition holds; fails after 20 s. */
    public static void until(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.call()) return;
            Thread.sleep(20);
        }
        fail("timed out waiting");
    }

    /** Runs the main looper until every request on the app's queue has been answered and delivered. */
    public static void quiet() throws Exception {
        Set<?> inFlight = ReflectionHelpers.getField(MainApplication.instance.getRequestQueue(), "mCurrentRequests");
        until(() -> {
            synchronized (inFlight) {
                return inFlight.isEmpty();
            }
        });
    }

    /**
     * Has the main looper run the action first thing after the app queues a request whose URL ends so
     * (the first such request only), before any answer reaches the app.
     */
    public static void onRequest(String urlEnd, Runnable action) {
        Set<String> once = new HashSet<>();
        MainApplication.instance.getRequestQueue().addRequestEventListener((request, event) -> {
            if (event == RequestQueue.RequestEvent.REQUEST_QUEUED && request.getUrl().endsWith(urlEnd) && once.add(urlEnd))
                new Handler(Looper.getMainLooper()).postAtFrontOfQueue(action);
        });
    }

    /** MainActivity started with the seed member's e-mail login saved, as an earlier run leaves it. */
    public static MainActivity loggedIn() throws Exception {
        MainApplication app = MainApplication.instance;
        app.setLoginType(1);
        app.setEmail("member@example.com");
        app.setPassword(PasswordEncoder.encode("secret123"));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        until(() -> app.getProfile() != null);
        return activity;
    }

    /** MainActivity as loggedIn() starts it, on the Me tab. */
    public static MainActivity meTab() throws Exception {
        MainActivity activity = loggedIn();
        ((TabLayout) activity.findViewById(R.id.tab_base)).getTabAt(4).select();
        return activity;
    }

    /** The activity that `from` started last, checked to be of the given class, created and shown. */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
