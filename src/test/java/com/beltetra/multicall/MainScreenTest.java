/*
 * Checks what QQMainActivity shows and does for talk groups A and B. Lists and iso slots are
 * loaded from peer messages, and the labels differ for main and sub users. A portrait or landscape
 * layout is chosen from GLOBAL.ACTIVITY_ORIENTATION. Rooms are joined and left by tap or long
 * press, and refusals appear as toasts. Native graphics mode lets the first test save a rendered
 * screenshot.
 */
package com.beltetra.multicall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.pm.ActivityInfo;
import android.view.View;

import com.beltetra.multicall.global.GLOBAL;
import com.tencent.gcloud.voice.GCloudVoiceEngine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

@RunWith(AppRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainScreenTest extends MainTest {
    final GCloudVoiceEngine engine = GCloudVoiceEngine.getInstance();

    @Test
    public void loadsListsIsoSlotsAndLabels() throws Exception {
        // Bob goes into group a and Cy into group b, Cy fills iso slot A, and slot B stays empty,
        // showing "+".
        seedGroup("2001", "2002", "Bob", "2003", "Cy");
        seedTalk("2001", "a", "2002");
        seedTalk("2001", "b", "2003");
        call("get_iso_info", "phone_number", "2001");
        new Peer("2001").send("add_isoa:{\"phone1\":\"2001\",\"phone2\":\"2003\"}");
        GLOBAL.HANDFREE_SETTING = 1;
        QQMainActivity main = openMain(QQMainActivity.class, "2001", 1, "2001");
        waitUntil(() -> main.talkBList.size() == 1);
        assertEquals(1, main.talkAList.size());
        assertEquals("Bob", main.talkAList.get(0).getUsername());
        assertEquals("Cy", main.txt_isoa_username.getText().toString());
        assertEquals("+", main.txt_isob_username.getText().toString());
        // A main user sees the main symbol and the RMK label, and sees the mute icon because
        // HANDFREE_SETTING is 1.
        assertEquals(View.VISIBLE, main.lbl_main_symbol.getVisibility());
        assertEquals("RMK", main.btn_rmk.getText().toString());
        assertEquals(View.VISIBLE, main.img_mute.getVisibility());
        // The layout root's tag tells which layout was inflated: "port" for portrait, "land" for
        // landscape.
        assertEquals("port", main.findViewById(android.R.id.content).findViewWithTag("port").getTag());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, main.getRequestedOrientation());
        screenshot(main, "main-port");
    }

    @Test
    public void landscapeSettingUsesLandLayoutAndSubUserLabels() throws Exception {
        seedGroup("2101", "2102", "Bob");
        // ACTIVITY_ORIENTATION 1 selects the landscape layout.
        GLOBAL.ACTIVITY_ORIENTATION = 1;
        // Sub user 2102 gets the opposite labels: the symbol and mute icon are invisible and the
        // button reads DEL.
        QQMainActivity main = openMain(QQMainActivity.class, "2102", 0, "2101");
        assertNotNull(main.findViewById(android.R.id.content).findViewWithTag("land"));
        assertEquals(View.INVISIBLE, main.lbl_main_symbol.getVisibility());
        assertEquals("DEL", main.btn_rmk.getText().toString());
        assertEquals(View.INVISIBLE, main.img_mute.getVisibility());
    }

    @Test
    public void talkATapJoinsRoomWithMicOnAndTapAgainLeaves() throws Exception {
        seedGroup("2201", "2202", "Bob");
        seedTalk("2201", "a", "2202");
        QQMainActivity main = openMain(QQMainActivity.class, "2201", 1, "2201");
        waitUntil(() -> main.talkAList.size() == 1);
        Peer bob = new Peer("2202");
        // The first tap joins talk A with mic and speaker on, sets CURRENT_CLICKED and state index
        // 1 to 1, and notifies Bob. The second tap leaves the room and resets both to 0.
        main.btn_talkA.performClick();
        String room = GLOBAL.getTalkARoomName();
        waitUntil(() -> engine.isRoomMicOn(room));
        assertEquals(1, GLOBAL.CURRENT_CLICKED);
        assertEquals(1, GLOBAL.getCurrentState(1));
        assertTrue(engine.isRoomSpeakerOn(room));
        waitUntil(() -> bob.got("start_talka:"));
        main.btn_talkA.performClick();
        waitUntil(() -> !engine.isInRoom(room));
        assertEquals(0, GLOBAL.CURRENT_CLICKED);
        assertEquals(0, GLOBAL.getCurrentState(1));
    }

    @Test
    public void subUserOutsideTalkAIsRefusedAndListensToTalkBWithFlashingButton() throws Exception {
        seedGroup("2301", "2302", "Bob");
        seedTalk("2301", "b", "2302");
        QQMainActivity main = openMain(QQMainActivity.class, "2302", 0, "2301");
        // A sub user who is not in talk A is refused at once.
        main.btn_talkA.performClick();
        assertEquals(main.getString(R.string.msg_no_talka), toast());
        Peer host = new Peer("2301");
        // When the host starts talk B, the sub user joins listen-only: speaker on, mic off, state
        // index 2 set to 2 and the button animated. stop_talkb makes it leave.
        host.send("start_talkb:{\"phone_number\":\"2301\"}");
        String room = GLOBAL.getTalkBRoomName();
        waitUntil(() -> engine.isRoomSpeakerOn(room));
        assertFalse(engine.isRoomMicOn(room));
        assertEquals(2, GLOBAL.getCurrentState(2));
        assertNotNull(main.btn_talkB.getAnimation());
        host.send("stop_talkb:{\"phone_number\":\"2301\"}");
        waitUntil(() -> !engine.isInRoom(room));
        assertEquals(0, GLOBAL.getCurrentState(2));
    }

    @Test
    public void longPressTalksUntilRelease() throws Exception {
        seedGroup("2401", "2402", "Bob");
        seedTalk("2401", "a", "2402");
        QQMainActivity main = openMain(QQMainActivity.class, "2401", 1, "2401");
        waitUntil(() -> main.talkAList.size() == 1);
        // A long press joins with the mic on until release leaves the room.
        main.btn_talkA.performLongClick();
        waitUntil(() -> engine.isRoomMicOn(GLOBAL.getTalkARoomName()));
        release(main.btn_talkA);
        waitUntil(() -> !engine.isInRoom(GLOBAL.getTalkARoomName()));
        assertEquals(0, GLOBAL.CURRENT_CLICKED);
    }

    @Test
    public void talkRefusalsBusyNoHostAndEmpty() throws Exception {
        seedGroup("2501", "2502", "Bob");
        QQMainActivity main = openMain(QQMainActivity.class, "2501", 1, "2501");
        // settle lets the empty lists load before the first tap.
        settle();
        main.btn_talkA.performClick();
        assertEquals(main.getString(R.string.msg_empty_talka), toast());
        // CURRENT_CLICKED 3 makes a talk B press refused as busy.
        GLOBAL.CURRENT_CLICKED = 3;
        main.btn_talkB.performClick();
        assertEquals(main.getString(R.string.msg_on_busy), toast());
        GLOBAL.CURRENT_CLICKED = 0;
        // MAIN_USERID "null" makes a talk B press refused for lack of a main user.
        GLOBAL.MAIN_USERID = "null";
        main.btn_talkB.performClick();
        assertEquals(main.getString(R.string.msg_no_mainuser), toast());
    }
}
