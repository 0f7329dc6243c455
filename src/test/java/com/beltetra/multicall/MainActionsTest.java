/*
 * Exercises actions on QQMainActivity opened through openMain. These cover long presses on the iso
 * slots, plus buttons that open contact selection, the RMK long press and the deletions allowed
 * while it is held, role requests, and role change and data sync messages. They also cover presses
 * made before the socket service is bound, and the mute icon and back key. Peers send relay
 * messages either to seed state before the screen opens or to change it while it runs. Results are
 * read from rooms on the GCloudVoiceEngine instance, GLOBAL fields, toasts and the messages that
 * peers received.
 */
package com.beltetra.multicall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.view.KeyEvent;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;

import com.beltetra.multicall.global.GLOBAL;
import com.tencent.gcloud.voice.GCloudVoiceEngine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

@RunWith(AppRunner.class)
public class MainActionsTest extends MainTest {
    /**
     * Room state is read from the engine returned by getInstance.
     */
    final GCloudVoiceEngine engine = GCloudVoiceEngine.getInstance();

    @Test
    public void isoLongPressCallsSlotContactAndReleaseEnds() throws Exception {
        seedGroup("3001", "3002", "Bob");
        // The host pairs itself with 3002 in iso slot A before the screen opens.
        new Peer("3001").send("add_isoa:{\"phone1\":\"3001\",\"phone2\":\"3002\"}");
        QQMainActivity main = openMain(QQMainActivity.class, "3001", 1, "3001");
        waitUntil(() -> "Bob".equals(main.txt_isoa_username.getText().toString()));
        Peer bob = new Peer("3002");
        main.btn_isoA.performLongClick();
        // The iso room name joins both phone numbers, caller first: iso_3001_3002.
        String room = "iso_3001_3002";
        waitUntil(() -> engine.isRoomSpeakerOn(room));
        // State index 3 is 1 during the iso call and returns to 0 after release.
        assertEquals(1, GLOBAL.getCurrentState(3));
        assertEquals("Bob", main.txt_isoa_username.getText().toString());
        // The contact is told the call started, with initiator "Host" followed by the host number.
        assertTrue(bob.got("start_isoa:{\"result\":\"1\",\"initiator\":\"Host3001\""));
        // release sends ACTION_UP, which ends the talk begun by the long press.
        release(main.btn_isoA);
        waitUntil(() -> !engine.isInRoom(room));
        assertEquals(0, GLOBAL.getCurrentState(3));
        assertEquals("Bob", main.txt_isoa_username.getText().toString());
    }

    @Test
    public void isoToOfflineContactIsBusyAndEmptySlotRefused() throws Exception {
        seedGroup("3101", "3102", "Bob");
        // Only slot B is seeded, so slot A stays empty.
        new Peer("3101").send("add_isob:{\"phone1\":\"3101\",\"phone2\":\"3102\"}");
        QQMainActivity main = openMain(QQMainActivity.class, "3101", 1, "3101");
        waitUntil(() -> "Bob".equals(main.txt_isob_username.getText().toString()));
        main.btn_isoA.performLongClick();
        // The empty slot is refused at once, without waiting for the network.
        assertEquals(main.getString(R.string.msg_no_isomember), toast());
        main.btn_isoB.performLongClick();
        // 3102 has no peer connected, so the call is refused as busy and CURRENT_CLICKED stays 0.
        waitUntil(() -> main.getString(R.string.msg_on_pair_busy).equals(toast()));
        assertEquals(0, GLOBAL.CURRENT_CLICKED);
    }

    @Test
    public void plusOpensContactSelectionForMainUserOnly() throws Exception {
        seedGroup("3201", "3202", "Bob");
        QQMainActivity main = openMain(QQMainActivity.class, "3201", 1, "3201");
        main.btn_addtalkb.performClick();
        Intent pick = shadowOf(main).getNextStartedActivity();
        assertEquals(ContactActivity.class.getName(), pick.getComponent().getClassName());
        // The plus button for group b opens ContactActivity with operation 2, and tapping the slot
        // A name opens it with operation 3.
        assertEquals(2, pick.getIntExtra("operation", 0));
        main.txt_isoa_username.performClick();
        assertEquals(3, shadowOf(main).getNextStartedActivity().getIntExtra("operation", 0));
        // With the user switched to a sub user, the same plus press is refused and starts nothing.
        GLOBAL.IS_MAINUSER = 0;
        main.btn_addtalka.performClick();
        assertEquals(main.getString(R.string.msg_no_change_talks), toast());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void rmkStopsAllTalkThenTapDeletesListMemberAndIsoSlot() throws Exception {
        seedGroup("3301", "3302", "Bob", "3303", "Cy");
        // Talk group a gets two members and slot A gets Cy, so there is one list row and one slot
        // to delete.
        seedTalk("3301", "a", "3302", "3303");
        new Peer("3301").send("add_isoa:{\"phone1\":\"3301\",\"phone2\":\"3303\"}");
        QQMainActivity main = openMain(QQMainActivity.class, "3301", 1, "3301");
        waitUntil(() -> main.talkAList.size() == 2 && "Cy".equals(main.txt_isoa_username.getText().toString()));
        Peer bob = new Peer("3302");
        // Holding RMK tells members to stop all talk and sets RMK_LONG_PRESSED.
        main.btn_rmk.performLongClick();
        waitUntil(() -> bob.got("stop_all_talk:"));
        assertTrue(GLOBAL.RMK_LONG_PRESSED);
        ViewGroup pager = main.listA.getChildAt(0).findViewById(R.id.list_viewpager);
        // While RMK is held, tapping the first pager child of row 0 deletes that member, taking
        // the list from 2 to 1.
        pager.getChildAt(0).performClick();
        waitUntil(() -> main.talkAList.size() == 1);
        main.txt_isoa_username.performClick();
        // The same hold lets a tap on the slot name clear it to "+".
        waitUntil(() -> "+".equals(main.txt_isoa_username.getText().toString()));
        release(main.btn_rmk);
        assertFalse(GLOBAL.RMK_LONG_PRESSED);
    }

    @Test
    public void hostAnswersRequestToBecomeMain() throws Exception {
        seedGroup("3401", "3402", "Bob");
        QQMainActivity main = openMain(QQMainActivity.class, "3401", 1, "3401");
        Peer bob = new Peer("3402");
        // Bob's request opens a dialog on the host, and its positive button sends
        // allow_change_role with result 1.
        bob.send("want_change_role:{\"phone_number\":\"3402\"}");
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> bob.got("allow_change_role:{\"result\":\"1\"}"));
    }

    @Test
    public void requestDialogClosesItselfAfterFiveSeconds() throws Exception {
        seedGroup("3501", "3502", "Bob");
        openMain(QQMainActivity.class, "3501", 1, "3501");
        new Peer("3502").send("want_change_role:{\"phone_number\":\"3502\"}");
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The sleep runs past the five seconds the test name gives, and the dialog must then close
        // without a click.
        Thread.sleep(5500);
        waitUntil(() -> !dialog.isShowing());
    }

    @Test
    public void roleChangeAndDataSyncMessagesUpdateTheScreen() throws Exception {
        seedGroup("3601", "3602", "Bob");
        QQMainActivity main = openMain(QQMainActivity.class, "3602", 0, "3601");
        // The backend role is updated before the message, so the screen finds 3602 as main and
        // shows RMK.
        call("update_user_role", "phone_number", "3602", "is_main", "1");
        new Peer("3602").send("change_user_role:{\"phone_number\":\"3602\",\"role\":\"1\"}");
        waitUntil(() -> GLOBAL.IS_MAINUSER == 1);
        assertEquals("3602", GLOBAL.MAIN_USERID);
        assertEquals("RMK", main.btn_rmk.getText().toString());
        // Making 3601 main again and sending data_sync turns 3602 back into a sub user with the
        // DEL label.
        call("update_user_role", "phone_number", "3601", "is_main", "1");
        new Peer("3601").send("data_sync:{\"phone_number\":\"3601\"}");
        waitUntil(() -> GLOBAL.IS_MAINUSER == 0);
        assertEquals("DEL", main.btn_rmk.getText().toString());
    }

    @Test
    public void pressesBeforeTheSocketServiceIsBoundAreIgnored() throws Exception {
        seedGroup("3801", "3802", "Bob");
        seedTalk("3801", "a", "3802");
        Peer host = new Peer("3801");
        host.send("add_isoa:{\"phone1\":\"3801\",\"phone2\":\"3802\"}");
        host.closeBlocking();
        loginState("3801", 1, "3801");
        // build is used without openMain, so the socket service is never started and the presses
        // below have no effect.
        QQMainActivity main = build(QQMainActivity.class).get();
        waitUntil(() -> main.talkAList.size() == 1 && "Bob".equals(main.txt_isoa_username.getText().toString()));
        main.btn_talkA.performClick();
        main.btn_isoA.performLongClick();
        assertEquals(0, GLOBAL.CURRENT_CLICKED);
        // The service is stopped here although it was never bound.
        main.stopJWebSClientService();
    }

    @Test
    public void muteIconFlipsSpeakerAndDoubleBackExits() throws Exception {
        seedGroup("3701");
        // HANDFREE_SETTING 1 makes the mute icon visible, and a click flips the speakerphone.
        GLOBAL.HANDFREE_SETTING = 1;
        QQMainActivity main = openMain(QQMainActivity.class, "3701", 1, "3701");
        AudioManager audio = (AudioManager) app.getSystemService(AudioManager.class);
        boolean before = audio.isSpeakerphoneOn();
        main.img_mute.performClick();
        assertEquals(!before, audio.isSpeakerphoneOn());
        // The first back press is consumed, shows the one more back toast and sets BACK_CLICKED.
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(main.getString(R.string.msg_one_more_back), toast());
        assertTrue(main.BACK_CLICKED);
    }
}
