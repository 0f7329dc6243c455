package com.beltetra.multicall;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.view.MotionEvent;
import android.view.View;

import com.beltetra.multicall.websocketclient.JWebSocketClientService;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * The main screen behind the refused login: started with the state a login sets, its socket
 * service run as the system would, logged in on the relay.
 */
public abstract class MainTest extends AppTest {
    JWebSocketClientService service;

    <T extends MainActivity> T openMain(Class<T> screen, String phone, int isMain, String mainUserId) throws Exception {
        loginState(phone, isMain, mainUserId);
        ActivityController<T> controller = build(screen);
        shadowOf(app).getNextStartedService();
        service = startSocketService();
        waitUntil(() -> backend.online(phone));
        settle();
        return controller.get();
    }

    /** The screen as the system starts it, with the orientation that the manifest declares. */
    <T extends MainActivity> ActivityController<T> build(Class<T> screen) throws Exception {
        ActivityController<T> controller = Robolectric.buildActivity(screen);
        controller.get().setRequestedOrientation(app.getPackageManager().getActivityInfo(new ComponentName(app, screen), 0).screenOrientation);
        return controller.setup();
    }

    /** The host sends the relay's add message for talk group a or b. */
    static void seedTalk(String host, String group, String... members) throws Exception {
        Peer peer = new Peer(host);
        StringBuilder list = new StringBuilder("[");
        for (String m : members) list.append(list.length() > 1 ? "," : "").append("{\\\"phone_number\\\":\\\"").append(m).append("\\\"}");
        peer.send("add_talk" + group + ":{\"phone_number\":\"" + host + "\",\"phone_list\":\"" + list + "]\"}");
        peer.closeBlocking();
    }

    static void release(View v) {
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
    }
}
