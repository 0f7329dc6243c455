/*
 * Base class for the Robolectric tests. Its @Before method starts the shared backend once per run
 * through Running, resets the app's global fields and grants the permissions the app asks for. The
 * static helpers then drive the main looper, seed the backend through its call method and read
 * toasts. Network answers arrive on other threads, so tests pair each action with waitUntil or
 * settle, which keep the main looper running between checks.
 */
package com.beltetra.multicall;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.Toast;

import org.robolectric.RuntimeEnvironment;

import backend.Backend;
import backend.Running;

import com.beltetra.multicall.global.GLOBAL;
import com.beltetra.multicall.global.NET;
import com.beltetra.multicall.websocketclient.JWebSocketClientService;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URI;
import java.time.Duration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONObject;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

/**
 * Shared set-up: one backend stand-in for the whole run, on the ports that NET names by default,
 * and the app's global state as a fresh process has it.
 */
public abstract class AppTest {
    /**
     * Copied from Running.backend at every set-up, because each sandbox loads this class anew
     * while Running keeps the one started instance; call and Peer read it.
     */
    static Backend backend;
    Application app;

    @Before
    public void setUpApp() throws Exception {
        // Null only before the first set-up of the run; later tests reuse the running server
        // instead of binding its ports again.
        if (Running.backend == null) {
            Running.backend = new Backend("1.0", NET.TALLEVIA_SECRET);
            Running.backend.start(Integer.parseInt(NET.BASE_PORT), Integer.parseInt(NET.TALLEVIA_PORT));
        }
        backend = Running.backend;
        // Put back to 1.0 so a version that an earlier test assigned does not carry over.
        backend.version = "1.0";
        // Points the app at localhost port 8880 again, undoing apiAnswersNotFound or any other
        // change an earlier test left.
        NET.initNetService("localhost", "8880", 0);
        GLOBAL.CURRENT_STATE = 0;
        GLOBAL.CURRENT_CLICKED = 0;
        GLOBAL.RMK_LONG_PRESSED = false;
        GLOBAL.AUDIO_SDK = 0;
        GLOBAL.ACTIVITY_ORIENTATION = 0;
        GLOBAL.HANDFREE_SETTING = 0;
        GLOBAL.DISTURB_SETTING = 0;
        GLOBAL.LANGUAGE_SETTING = 0;
        GLOBAL.hud = null;
        app = RuntimeEnvironment.getApplication();
        // Granted up front so no screen stops at a permission request; a test that wants a request
        // denies one first.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.CALL_PHONE, Manifest.permission.READ_SMS, Manifest.permission.READ_PHONE_NUMBERS,
                Manifest.permission.READ_CONTACTS, Manifest.permission.RECEIVE_SMS);
    }

    /** Runs the main looper until the condition holds; the network answers on other threads. */
    static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // Up to 1000 rounds, each advancing the looper clock 100 ms and sleeping 20 ms, give a
        // condition about 20 s of real time before the final assertion fails with "timed out".
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.getAsBoolean()) return;
            Thread.sleep(20);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** Points the HTTP API at the relay's port, which answers every plain HTTP call with 404. */
    static void apiAnswersNotFound() {
        // The port becomes BASE_PORT plus one, so 8880 becomes 8881, while the host stays
        // BASE_URL; tests undo it with initNetService("localhost", "8880", 0).
        NET.initNetService(NET.BASE_URL, String.valueOf(Integer.parseInt(NET.BASE_PORT) + 1), 0);
    }

    /** The live threads of java.util.Timer. */
    static Set<Thread> timerThreads() {
        // Copies the snapshot's keys into a set of its own, so that removeIf here and removeAll in
        // timersEnded can change it.
        Set<Thread> timers = new HashSet<>(Thread.getAllStackTraces().keySet());
        // java.util.Timer names its threads "Timer-" plus a number, so every other thread is
        // dropped.
        timers.removeIf(t -> !t.getName().startsWith("Timer-"));
        return timers;
    }

    /** Waits until every timer thread started since the given set was taken has ended. */
    static void timersEnded(Set<Thread> before) throws InterruptedException {
        // Only threads that are live now and absent from the earlier set count, so the test does
        // not wait on timers from earlier tests.
        Set<Thread> started = timerThreads();
        started.removeAll(before);
        // Goes through waitUntil so the main looper keeps running while the timers finish.
        waitUntil(() -> started.stream().noneMatch(Thread::isAlive));
    }

    /**
     * Lets background work finish when there is no single condition to wait for: 25 rounds give
     * 2.5 s of looper time and about 0.5 s of real time.
     */
    static void settle() throws InterruptedException {
        for (int i = 0; i < 25; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        // Null when this test has shown no toast, which lets a test assert that none appeared.
        return toast == null ? null : ShadowToast.getTextOfLatestToast();
    }

    /** The socket service as the system would run it: created, started, and bound on request. */
    JWebSocketClientService startSocketService() {
        // Running create and then startCommand with flags 0 and start id 1 takes the service
        // through its own start-up path.
        ServiceController<JWebSocketClientService> service = Robolectric.buildService(JWebSocketClientService.class).create().startCommand(0, 1);
        // Registers the binder from onBind, so a later bindService for this component gets this
        // instance; call this before opening a screen that binds.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, JWebSocketClientService.class), service.get().onBind(null));
        return service.get();
    }

    static JSONObject call(String name, String... pairs) throws Exception {
        Map<String, String> params = new HashMap<>();
        // Reads the arguments as key, value pairs, so call("get_contacts", "phone_number", "8101",
        // "search", "") sends two parameters; an odd count throws at the last key, and a repeated
        // key keeps its last value.
        for (int i = 0; i < pairs.length; i += 2) params.put(pairs[i], pairs[i + 1]);
        return new JSONObject(backend.call(name, params));
    }

    /** A host with its group: the host's own entry and the members given as number, name pairs. */
    static void seedGroup(String host, String... members) throws Exception {
        // The host is stored under the name "Host" plus its number: seedGroup("8001", "8002",
        // "Bob") gives Host8001 and a member 8002 named Bob, tied to 8001 by host_number.
        call("data_sync", "phone_number", host, "realname", "Host" + host, "extra", "desk", "servers", "[]");
        for (int i = 0; i < members.length; i += 2) {
            call("send_member_info", "realname", members[i + 1], "phone_number", members[i], "extra", "x", "host_number", host);
        }
    }

    static void loginState(String phone, int isMain, String mainUserId) {
        GLOBAL.PHONE_NUMBER = phone;
        GLOBAL.AUTHCODE = "code";
        // Tests pass 1 with the user's own number as mainUserId for a main user, and 0 with the
        // host's number for a sub-user.
        GLOBAL.IS_MAINUSER = isMain;
        GLOBAL.MAIN_USERID = mainUserId;
    }

    static File screenshot(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        // Width and height are raised to at least 1 because Bitmap.createBitmap rejects zero
        // sizes, which a decor view has before layout.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Another phone on the relay: logs in and keeps every frame it receives. */
    static class Peer extends WebSocketClient {
        /**
         * Copy-on-write because onMessage adds frames on the client's thread while the test reads
         * the list.
         */
        final List<String> frames = new CopyOnWriteArrayList<>();
        final String phone;

        Peer(String phone) throws Exception {
            super(new URI(NET.getWebSocketUrl()));
            this.phone = phone;
            // Blocks until the socket is open, so the login frame goes out on an open connection.
            connectBlocking();
            send("login:{\"phone_number\":\"" + phone + "\",\"auth_code\":\"code\"}");
            // Polls the backend up to 100 times at 10 ms, about one second, for the login to
            // register; it carries on without failing if the phone never shows as online.
            for (int i = 0; i < 100 && !backend.online(phone); i++) Thread.sleep(10);
        }

        @Override public void onOpen(ServerHandshake handshake) { }
        @Override public void onMessage(String message) { frames.add(message); }
        @Override public void onClose(int code, String reason, boolean remote) { }
        @Override public void onError(Exception ex) { }

        boolean got(String prefix) {
            return frames.stream().anyMatch(f -> f.startsWith(prefix));
        }
    }
}
