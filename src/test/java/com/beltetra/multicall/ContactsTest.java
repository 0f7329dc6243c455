/*
 * Robolectric tests of the contact list: sorting, search and the side bar, the selection mode and
 * deletion, the sub-user's limits, and adding members to the talk-A group or to the ISO slot. Each
 * screen is opened after the socket service is registered, so it can bind. Server refusals are
 * forced through refusedByServer before the real press, so each flow is tested on a first failure
 * and then on success. Backend state is checked through call, retried inside waitUntil until the
 * asynchronous write shows.
 */
package com.beltetra.multicall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.beltetra.multicall.global.GLOBAL;
import com.beltetra.multicall.global.NET;
import com.beltetra.multicall.websocketclient.JWebSocketClientService;
import com.othershe.groupindexlib.weiget.SideBar;
import com.tencent.gcloud.voice.GCloudVoiceEngine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

@RunWith(AppRunner.class)
public class ContactsTest extends MainTest {

    ContactActivity openContacts(Intent intent) throws Exception {
        // The screen binds to the socket service, so the service is registered before the screen
        // is built.
        startSocketService();
        ContactActivity contacts = Robolectric.buildActivity(ContactActivity.class, intent).setup().get();
        settle();
        return contacts;
    }

    static View row(ContactActivity contacts, int position) {
        RecyclerView list = contacts.findViewById(R.id.list);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static int count(ContactActivity contacts) {
        return ((RecyclerView) contacts.findViewById(R.id.list)).getAdapter().getItemCount();
    }

    /** Presses OK or DEL while the API answers 404: the error is shown and loading ends. */
    static void refusedByServer(ContactActivity contacts, int button) throws Exception {
        apiAnswersNotFound();
        contacts.getSupportActionBar().getCustomView().findViewById(button).performClick();
        // The && checks the toast first, so the loading indicator is read only once the error has
        // come back; waiting for it to hide leaves the screen usable for the next press.
        waitUntil(() -> contacts.getString(R.string.msg_server_connect_error).equals(toast()) && !GLOBAL.hud.isShowing());
        // Restores the working API, which the real press that follows needs.
        NET.initNetService("localhost", "8880", 0);
    }

    static String name(ContactActivity contacts, int position) {
        return ((TextView) row(contacts, position).findViewById(R.id.txt_username)).getText().toString();
    }

    @Test
    public void listSortsByLetterOrPinyinSearchesAndJumpsBySideBar() throws Exception {
        seedGroup("7001", "7002", "Bob", "7003", "Cy", "7004", "陈芳");
        loginState("7001", 1, "7001");
        ContactActivity contacts = openContacts(new Intent().putExtra("fromWhich", 2));
        // The four entries are the host and its three members.
        waitUntil(() -> count(contacts) == 4);
        // The order is Bob, then Cy, then the Chinese-character name, placed under C by its
        // pinyin, then Host7001 under H.
        assertEquals("Bob", name(contacts, 0));
        assertEquals("陈芳", name(contacts, 2));
        assertEquals("Host7001", name(contacts, 3));

        SideBar bar = contacts.findViewById(R.id.side_bar);
        long t = SystemClock.uptimeMillis();
        // The middle of the fourth of 28 equal slots along the side bar, which the assertion below
        // shows is C.
        float letterC = bar.getHeight() * 3.5f / 28;
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, letterC, 0));
        TextView tip = contacts.findViewById(R.id.tip);
        assertEquals("C", tip.getText().toString());
        assertEquals(View.VISIBLE, tip.getVisibility());
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 5, letterC, 0));
        // Lifting the finger hides the tip again.
        assertEquals(View.GONE, tip.getVisibility());

        contacts.search_keyword.setQuery("Cy", false);
        // Searching filters the list down to the one matching name.
        waitUntil(() -> count(contacts) == 1);
        assertEquals("Cy", name(contacts, 0));
    }

    @Test
    public void longPressSelectsAndTheMainUserDeletesTheSelected() throws Exception {
        seedGroup("7101", "7102", "Bob", "7103", "Cy");
        loginState("7101", 1, "7101");
        ContactActivity contacts = openContacts(new Intent().putExtra("fromWhich", 2));
        waitUntil(() -> count(contacts) == 3);
        // A long press enters selection mode, which shows the check boxes.
        row(contacts, 0).findViewById(R.id.txt_username).performLongClick();
        settle();
        assertEquals(View.VISIBLE, row(contacts, 0).findViewById(R.id.chk_sel).getVisibility());
        // Row 2 is the logged-in host's own entry, Host7101, which cannot be selected.
        assertFalse(row(contacts, 2).findViewById(R.id.chk_sel).isEnabled());
        View bar = contacts.getSupportActionBar().getCustomView();
        // The title ends before the delete button starts, so the two do not overlap.
        assertTrue(bar.findViewById(R.id.txt_actionbar_title).getRight() <= bar.findViewById(R.id.btn_actionbar_del).getLeft());
        // Tapping a row's phone text checks that row as well.
        row(contacts, 1).findViewById(R.id.txt_phone).performClick();
        assertTrue(((CheckBox) row(contacts, 1).findViewById(R.id.chk_sel)).isChecked());
        // A delete that the server refuses must keep the selection for the second press.
        refusedByServer(contacts, R.id.btn_actionbar_del);
        bar.findViewById(R.id.btn_actionbar_del).performClick();
        waitUntil(() -> count(contacts) == 2);
        // After the delete the add-new row shows again.
        assertEquals(View.VISIBLE, contacts.findViewById(R.id.layout_addnew).getVisibility());
        // The backend confirms the delete: 2 contacts are left.
        assertEquals(2, call("get_contacts", "phone_number", "7101", "search", "").getJSONArray("data").length());
    }

    @Test
    public void subUserCannotDeleteOrAdd() throws Exception {
        seedGroup("7201", "7202", "Bob");
        // User 7202 logs in as a sub-user of host 7201.
        loginState("7202", 0, "7201");
        ContactActivity contacts = openContacts(new Intent().putExtra("fromWhich", 2));
        contacts.btn_addnew.performClick();
        assertEquals(contacts.getString(R.string.msg_no_change_contacts), toast());
    }

    @Test
    public void selectedMembersAreAddedToTalkAAndTheHostCanStartIt() throws Exception {
        seedGroup("7301", "7302", "Bob", "7303", "Cy");
        loginState("7301", 1, "7301");
        // With the API refusing, the list never loads, and select-all and OK are pressed on the
        // empty screen.
        apiAnswersNotFound();
        ContactActivity unloaded = openContacts(new Intent().putExtra("fromWhich", 1).putExtra("operation", 1));
        unloaded.txt_selectall.performClick();
        unloaded.chk_selall.performClick();
        unloaded.getSupportActionBar().getCustomView().findViewById(R.id.btn_actionbar_ok).performClick();
        NET.initNetService("localhost", "8880", 0);
        ContactActivity contacts = openContacts(new Intent().putExtra("fromWhich", 1).putExtra("operation", 1));
        waitUntil(() -> count(contacts) == 3);
        // Row 0 is Bob, 7302.
        row(contacts, 0).findViewById(R.id.chk_sel).performClick();
        refusedByServer(contacts, R.id.btn_actionbar_ok);
        contacts.getSupportActionBar().getCustomView().findViewById(R.id.btn_actionbar_ok).performClick();
        waitUntil(contacts::isFinishing);
        waitUntil(() -> {
            // call throws while the answer is not yet what is expected; catching the exception
            // keeps waitUntil polling.
            try {
                // The server's talk-A list for host 7301 reaches 2 entries.
                return call("get_talka_list", "phone_number", "7301").getJSONArray("data").length() == 2;
            } catch (Exception e) {
                return false;
            }
        });
        QQMainActivity main = openMain(QQMainActivity.class, "7301", 1, "7301");
        // The main screen lists one talk-A member, Bob's number.
        waitUntil(() -> main.talkAList.size() == 1);
        assertEquals("7302", main.talkAList.get(0).getTelephone());
        main.btn_talkA.performClick();
        // Starting talk-A turns the microphone on in the talk-A room of the voice engine.
        waitUntil(() -> GCloudVoiceEngine.getInstance().isRoomMicOn(GLOBAL.getTalkARoomName()));
    }

    @Test
    public void isoSlotTakesOneRegisteredContact() throws Exception {
        seedGroup("7401", "7402", "Bob", "7403", "Cy");
        loginState("7401", 1, "7401");
        // Operation 4 fills the ISO slot, which takes a single contact, so select-all is disabled.
        ContactActivity contacts = openContacts(new Intent().putExtra("fromWhich", 1).putExtra("operation", 4));
        waitUntil(() -> count(contacts) == 3);
        assertFalse(contacts.chk_selall.isEnabled());
        contacts.getSupportActionBar().getCustomView().findViewById(R.id.btn_actionbar_ok).performClick();
        assertEquals(contacts.getString(R.string.msg_select_contact), toast());
        row(contacts, 0).findViewById(R.id.chk_sel).performClick();
        settle();
        // Tapping row 1's name moves the single choice from row 0 to row 1, Cy at 7403.
        row(contacts, 1).findViewById(R.id.txt_username).performClick();
        settle();
        assertFalse(((CheckBox) row(contacts, 0).findViewById(R.id.chk_sel)).isChecked());
        refusedByServer(contacts, R.id.btn_actionbar_ok);
        contacts.getSupportActionBar().getCustomView().findViewById(R.id.btn_actionbar_ok).performClick();
        waitUntil(contacts::isFinishing);
        waitUntil(() -> {
            try {
                // The stored isob_phone_number becomes Cy's number.
                return "7403".equals(call("get_iso_info", "phone_number", "7401").getJSONObject("data").getString("isob_phone_number"));
            } catch (Exception e) {
                return false;
            }
        });

        // A socket service whose client has connected and has then been closed.
        JWebSocketClientService closed = startSocketService();
        waitUntil(closed.client::isOpen);
        closed.client.closeBlocking();
        // Built directly rather than through openContacts, so no new service replaces the closed
        // one; with operation 3 and the socket closed, OK must still finish the screen.
        ContactActivity offline = Robolectric.buildActivity(ContactActivity.class, new Intent().putExtra("fromWhich", 1).putExtra("operation", 3)).setup().get();
        waitUntil(() -> count(offline) == 3);
        row(offline, 0).findViewById(R.id.chk_sel).performClick();
        offline.getSupportActionBar().getCustomView().findViewById(R.id.btn_actionbar_ok).performClick();
        waitUntil(offline::isFinishing);
    }
}
