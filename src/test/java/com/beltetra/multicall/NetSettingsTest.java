/*
 * Drives the server list screen and its detail screen. Servers are added, edited, deleted and
 * selected through a swipe menu and row check boxes. The action bar OK saves the list to
 * MySharedPreference, kills the process and starts an activity carrying REBOOT. When the list is
 * opened with whereActivity 1, OK first asks for confirmation, resets audio_sdk to 0 and takes the
 * user offline. addServer makes a full round trip through NetSettingsDetailActivity and hands the
 * result back to the list, and swipeMenu reveals a row's hidden buttons.
 */
package com.beltetra.multicall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Process;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.beltetra.multicall.entity.ServerAddress;
import com.beltetra.multicall.global.MySharedPreference;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

@RunWith(AppRunner.class)
public class NetSettingsTest extends AppTest {

    /**
     * The OK button lives in the action bar's custom view, not in the content layout.
     */
    static View bar(AppCompatActivity activity, int id) {
        return activity.getSupportActionBar().getCustomView().findViewById(id);
    }

    /** Adds a server through the detail screen, as the add button does, and returns to the list. */
    NetSettingsActivity addServer(NetSettingsActivity list, String ip, String port, String extra) throws Exception {
        list.btn_addnew.performClick();
        Intent add = shadowOf(list).getNextStartedActivity();
        // The detail screen is built from the intent that the list started, so it sees what the
        // list passed.
        NetSettingsDetailActivity detail = Robolectric.buildActivity(NetSettingsDetailActivity.class, add).setup().get();
        detail.txt_ip.setText(ip);
        detail.txt_port.setText(port);
        detail.txt_extra.setText(extra);
        bar(detail, R.id.btn_actionbar_ok).performClick();
        assertTrue(detail.isFinishing());
        // The add round trip returns result code 0, and the list then holds two servers.
        shadowOf(list).receiveResult(add, 0, null);
        return list;
    }

    /** Swipes row position to the left and taps its menu button index. */
    static void swipeMenu(NetSettingsActivity list, int position, int index) throws Exception {
        View row = list.list_netsettings.getChildAt(position);
        // A left swipe at mid-row height, down at x 300 and up at x 40 fifty milliseconds later,
        // opens the row's menu.
        float y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.list_netsettings.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, y, 0));
        list.list_netsettings.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 40, y, 0));
        settle();
        ViewGroup opened = (ViewGroup) list.list_netsettings.getChildAt(position);
        // Child 0 is the row content, so menu button index i is child 1 + i: index 0 deletes and
        // index 1 edits.
        assertEquals(View.VISIBLE, opened.getChildAt(1 + index).getVisibility());
        opened.getChildAt(1 + index).performClick();
    }

    @Test
    public void listAddEditDeletePickAndOkSavesAndRestarts() throws Exception {
        NetSettingsActivity list = Robolectric.buildActivity(NetSettingsActivity.class).setup().get();
        // A fresh list holds exactly one default server.
        assertEquals(1, list.serverlist.size());
        assertEquals(app.getString(R.string.默认服务器), list.serverlist.get(0).getExtra());
        swipeMenu(list, 0, 0);
        // Deleting the only server is refused with a toast.
        assertEquals(list.getString(R.string.至少要有一个服务器信息), toast());

        addServer(list, "127.0.0.1", "9000", "lab");
        settle();
        assertEquals(2, list.serverlist.size());
        // A newly added server is not selected.
        assertFalse(list.serverlist.get(1).isSELECTED());

        swipeMenu(list, 1, 1);
        Intent edit = shadowOf(list).getNextStartedActivity();
        // Edit passes the row's values as extras, here port 9000.
        assertEquals("9000", edit.getStringExtra("port"));
        NetSettingsDetailActivity detail = Robolectric.buildActivity(NetSettingsDetailActivity.class, edit).setup().get();
        detail.txt_port.setText("9100");
        // Saving an edit asks for confirmation before the detail screen closes.
        bar(detail, R.id.btn_actionbar_ok).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        // The edit returns result code 1, after which row 1 shows port 9100.
        shadowOf(list).receiveResult(edit, 1, null);
        settle();
        assertEquals("9100", list.serverlist.get(1).getPORT());

        ((ViewGroup) list.list_netsettings.getChildAt(1)).getChildAt(0).findViewById(R.id.chk_sel).performClick();
        // Tapping row 1's check box selects that server.
        settle();
        assertTrue(list.serverlist.get(1).isSELECTED());
        assertEquals("9100", ((TextView) ((ViewGroup) list.list_netsettings.getChildAt(1)).getChildAt(0).findViewById(R.id.txt_port)).getText().toString());

        // Old kills are cleared, so wasKilled reflects only this OK.
        ShadowProcess.clearKilledProcesses();
        bar(list, R.id.btn_actionbar_ok).performClick();
        List<ServerAddress> saved = MySharedPreference.getServerList(app);
        assertTrue(saved.get(1).isSELECTED());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        assertEquals("reboot", shadowOf(list).getNextStartedActivity().getStringExtra("REBOOT"));
    }

    @Test
    public void fromSettingsOkClosesTheSocketSoTheMainScreenRestartsTheApp() throws Exception {
        seedGroup("1201");
        loginState("1201", 1, "1201");
        // The main screen and its socket must be online first, so that closing the socket can be
        // seen.
        Robolectric.buildActivity(QQMainActivity.class).setup();
        startSocketService();
        waitUntil(() -> backend.online("1201"));
        // whereActivity 1 marks the list as opened from the main screen, which makes OK ask for
        // confirmation.
        NetSettingsActivity list = Robolectric.buildActivity(NetSettingsActivity.class, new Intent().putExtra("whereActivity", 1)).setup().get();
        settle();
        // audio_sdk is set to 1 so that its reset to 0 can be seen.
        MySharedPreference.setIntParameter("audio_sdk", 1, app);
        ShadowProcess.clearKilledProcesses();
        bar(list, R.id.btn_actionbar_ok).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> ShadowProcess.wasKilled(Process.myPid()));
        assertEquals(0, MySharedPreference.getIntParameter("audio_sdk", app));
        assertFalse(backend.online("1201"));
        // The second confirm runs while unbindService throws IllegalArgumentException, and the
        // test passes only if the click does not propagate it.
        shadowOf(app).setUnbindServiceShouldThrowIllegalArgument(true);
        bar(list, R.id.btn_actionbar_ok).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }

    @Test
    public void deletingTheSelectedServerSelectsTheFirst() throws Exception {
        NetSettingsActivity list = Robolectric.buildActivity(NetSettingsActivity.class).setup().get();
        addServer(list, "127.0.0.2", "9200", "two");
        settle();
        list.selectServer(1);
        // Selecting server 1 and storing the list makes it the selected server both in memory and
        // in preferences.
        MySharedPreference.setServerList(list.serverlist, app);
        settle();
        // Deleting the selected row after confirmation leaves one server, and the stored first
        // entry becomes selected.
        swipeMenu(list, 1, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals(1, list.serverlist.size());
        assertTrue(MySharedPreference.getServerList(app).get(0).isSELECTED());
    }
}
