/*
 * Exercises the data sync form, whose send button checks the entered host and, on success,
 * finishes the activity. The open helper returns only after GLOBAL.hud stops showing, so the
 * fields are read or overwritten only after the screen's start-up work. The send helper fills the
 * name, extra and host fields and clicks send, leaving the phone field as the screen set it.
 * Results are read from toasts, from isFinishing and result codes, and from the profile returned
 * by call.
 */
package com.beltetra.multicall;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.beltetra.multicall.global.NET;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

@RunWith(AppRunner.class)
public class DataSyncTest extends AppTest {

    /**
     * setup runs create, start and resume, and the screen may still show its HUD at that point.
     */
    DataSyncActivity open() throws Exception {
        DataSyncActivity sync = Robolectric.buildActivity(DataSyncActivity.class).setup().get();
        // profileLoadsIntoTheForm depends on this wait to see the loaded profile values.
        waitUntil(() -> !com.beltetra.multicall.global.GLOBAL.hud.isShowing());
        return sync;
    }

    /**
     * The host may be empty, which a host user sends because its host field is hidden.
     */
    void send(DataSyncActivity sync, String name, String extra, String host) {
        sync.txt_username.setText(name);
        sync.txt_extra.setText(extra);
        sync.txt_host_number.setText(host);
        sync.btn_send_data.performClick();
    }

    @Test
    public void profileLoadsIntoTheForm() throws Exception {
        seedGroup("9001", "9002", "Bob");
        // The login here is sub user 9002 (role 0) under main number 9001, so the form should show
        // Bob, 9002 and 9001.
        loginState("9002", 0, "9001");
        DataSyncActivity sync = open();
        assertEquals("Bob", sync.txt_username.getText().toString());
        assertEquals("9002", sync.txt_phone.getText().toString());
        assertEquals("9001", sync.txt_host_number.getText().toString());
        assertEquals(View.VISIBLE, sync.txt_host_number.getVisibility());
    }

    @Test
    public void subUserJoinsAHostAndItsRefusalsAreShown() throws Exception {
        seedGroup("9101", "9102", "Bob");
        // 9103 is logged in with main user "null", so it has no host yet.
        loginState("9103", 0, "null");
        DataSyncActivity sync = open();
        // 9999 is not a known host, so the send is refused.
        send(sync, "Dan", "desk 3", "9999");
        waitUntil(() -> sync.getString(R.string.msg_no_host_for_datasync).equals(toast()));
        // 9102 is a member, not the host, so it gets a different refusal.
        send(sync, "Dan", "desk 3", "9102");
        waitUntil(() -> sync.getString(R.string.msg_not_host).equals(toast()));
        // A name equal to the phone number 9103 is refused before any network answer, so the toast
        // is asserted without waiting.
        send(sync, "9103", "desk 3", "9101");
        assertEquals(sync.getString(R.string.msg_name_cannot_same_as_phone), toast());
        // "+9 101" is accepted and ends with 9101 stored as the main phone number of 9103, so the
        // plus sign and space do not stop the match.
        send(sync, "Dan", "desk 3", "+9 101");
        waitUntil(sync::isFinishing);
        assertEquals("9101", call("get_profile", "phone_number", "9103").getString("main_phone_number"));
        // Reopening and sending the same host again is refused because 9103 already belongs to the
        // group.
        DataSyncActivity again = open();
        send(again, "Dan", "desk 3", "9101");
        waitUntil(() -> again.getString(R.string.msg_already_in_group).equals(toast()));
    }

    @Test
    public void hostSyncWaitsForMembersThenSendsItsServers() throws Exception {
        seedGroup("9201");
        loginState("9201", 1, "9201");
        DataSyncActivity sync = open();
        assertEquals(View.GONE, sync.txt_host_number.getVisibility());
        // With the API answering not found, the first host send ends in a server connection error
        // toast.
        apiAnswersNotFound();
        send(sync, "Main", "office", "");
        waitUntil(() -> sync.getString(R.string.msg_server_connect_error).equals(toast()));
        // NET is re-initialised with localhost and port 8880 before the retry.
        NET.initNetService("localhost", "8880", 0);
        send(sync, "Main", "office", "");
        // With no member info sent yet, the host is told to wait.
        waitUntil(() -> sync.getString(R.string.请等待子机发来同步地址).equals(toast()));
        // After 9202 reports its info naming host 9201, the third send finishes the screen with
        // result code 1 and saves the realname Main.
        call("send_member_info", "realname", "Bob", "phone_number", "9202", "extra", "x", "host_number", "9201");
        send(sync, "Main", "office", "");
        waitUntil(sync::isFinishing);
        assertEquals(1, shadowOf(sync).getResultCode());
        assertEquals("Main", call("get_profile", "phone_number", "9201").getString("realname"));
    }
}
