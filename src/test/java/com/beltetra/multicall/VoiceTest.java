/*
 * Checks that each voice path reaches its engine. A talk button on TelikouMainActivity joins and
 * leaves a media-server session with the microphone on, and a listener joins with it off.
 * TalleViaObject reports a refused token through its callback. GVoice joins and leaves rooms
 * through QQMainActivity, and the saved engine choice is read back at start. Results are read from
 * the backend's session participants and from GLOBAL's own-audio state, polled with waitUntil
 * because joining finishes after the click.
 */
package com.beltetra.multicall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.beltetra.multicall.global.GLOBAL;
import com.beltetra.multicall.global.NET;
import com.beltetra.multicall.global.MySharedPreference;
import com.beltetra.multicall.gvoice.GvoiceManager;
import com.tencent.gcloud.voice.GCloudVoiceEngine;

import io.tallevia.tallevia_android.TalleViaObject;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/**
 * The two voice paths down to the engine or media server: GVoice for QQMainActivity, the
 * TalleVia media server for TelikouMainActivity.
 */
@RunWith(AppRunner.class)
public class VoiceTest extends MainTest {

    @Test
    public void talleViaTalkJoinsTheSessionWithMicOnAndStopLeavesIt() throws Exception {
        seedGroup("9501", "9502", "Bob");
        seedTalk("9501", "a", "9502");
        TelikouMainActivity main = openMain(TelikouMainActivity.class, "9501", 1, "9501");
        // Waits until the talk A list holds one entry before pressing the button.
        waitUntil(() -> main.talkAList.size() == 1);
        String room = GLOBAL.getTalkARoomName();
        main.btn_talkA.performClick();
        // The first press joins the talk's session: the backend counts one participant and the own
        // audio track becomes enabled.
        waitUntil(() -> backend.participants(room) == 1);
        waitUntil(() -> GLOBAL.MY_PHONE_AUDIO != null && GLOBAL.MY_PHONE_AUDIO.enabled());
        assertTrue(main.roomMap.containsKey(room));
        // A second press on the same button stops the talk, leaving the session and removing its
        // room from roomMap.
        main.btn_talkA.performClick();
        waitUntil(() -> backend.participants(room) == 0);
        assertFalse(main.roomMap.containsKey(room));
    }

    @Test
    public void talleViaListeningMutesTheMicrophone() throws Exception {
        seedGroup("9601", "9602", "Bob");
        seedTalk("9601", "b", "9602");
        TelikouMainActivity main = openMain(TelikouMainActivity.class, "9602", 0, "9601");
        String room = GLOBAL.getTalkBRoomName();
        // The relay forwards the host's start_talkb to talk B's members, so 9602 joins as a
        // listener with its own audio disabled.
        new Peer("9601").send("start_talkb:{\"phone_number\":\"9601\"}");
        waitUntil(() -> backend.participants(room) == 1 && GLOBAL.MY_PHONE_AUDIO != null && !GLOBAL.MY_PHONE_AUDIO.enabled());
        // Channel 2's state digit becomes 2 while listening.
        assertEquals(2, GLOBAL.getCurrentState(2));
        assertTrue(main.roomMap.containsKey(room));
    }

    @Test
    public void talleViaReportsARefusedTokenAndJoinsNothingOnceLeft() throws Exception {
        loginState("9801", 1, "9801");
        // A CopyOnWriteArrayList because the callbacks may fire on other threads while the test
        // polls the list.
        List<String> events = new CopyOnWriteArrayList<>();
        TalleViaObject.Callback callback = new TalleViaObject.Callback() {
            @Override public void connected() { events.add("connected"); }
            @Override public void connecting() { }
            @Override public void disconnected() { events.add("disconnected"); }
            @Override public void connectionError() { events.add("error"); }
        };
        String secret = NET.TALLEVIA_SECRET;
        // With a wrong secret the media server answers 401, so the join ends in connectionError.
        // The secret is a static shared with other tests, so it is restored in finally.
        NET.TALLEVIA_SECRET = "wrong";
        try {
            TalleViaObject refused = new TalleViaObject();
            refused.setCallback(callback);
            refused.joinSession("room-9801");
            waitUntil(() -> events.contains("error"));
        } finally {
            NET.TALLEVIA_SECRET = secret;
        }
        TalleViaObject left = new TalleViaObject();
        left.setCallback(callback);
        // Joins and leaves at once. The wait for the callsdk log line naming the session gives the
        // join attempt time to run before the checks.
        left.joinSession("room-9802");
        left.leaveSession();
        waitUntil(() -> BackgroundTest.logged("callsdk", "sessionId=room-9802"));
        settle();
        // Having left first, the late join must add no participant and fire no callback, so the
        // events still hold only the earlier error.
        assertEquals(0, backend.participants("room-9802"));
        assertEquals(List.of("error"), events);
    }

    @Test
    public void gvoiceEngineIsSetUpAndJoinResultComesOnPoll() throws Exception {
        seedGroup("9701");
        QQMainActivity main = openMain(QQMainActivity.class, "9701", 1, "9701");
        GCloudVoiceEngine engine = GvoiceManager.getInstance().getVoiceEngine();
        // main_joinroom returns true for a new join and false for a room already joined;
        // main_leaveroom does the same for leaving.
        assertTrue(main.main_joinroom("room-9701"));
        assertFalse(main.main_joinroom("room-9701"));
        assertTrue(engine.isInRoom("room-9701"));
        // The microphone shows as on only after the engine's poll delivers the join result, hence
        // the wait.
        waitUntil(() -> engine.isRoomMicOn("room-9701"));
        assertTrue(main.main_leaveroom("room-9701"));
        assertFalse(main.main_leaveroom("room-9701"));
    }

    @Test
    public void savedAudioEngineIsReadAtTheNextStart() {
        // WelcomeActivity reads the stored audio_sdk value into GLOBAL.AUDIO_SDK when it starts.
        MySharedPreference.setIntParameter("audio_sdk", 1, app);
        Robolectric.buildActivity(WelcomeActivity.class, new Intent()).setup();
        assertEquals(1, GLOBAL.AUDIO_SDK);
    }
}
