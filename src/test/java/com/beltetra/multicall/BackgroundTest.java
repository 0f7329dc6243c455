/*
 * Robolectric tests for work the app does with no screen in front: the keep-alive service and its
 * notification, phone-state and SMS broadcasts, ending a ringing call under do-not-disturb, the
 * badge the main screen sets, and the wake-up that a start message triggers in the background.
 * Each test fakes the system side through Robolectric shadows, runs the main looper, and then
 * checks logs, notifications, media players or started components.
 */
package com.beltetra.multicall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.beltetra.multicall.global.GLOBAL;
import com.beltetra.multicall.service.PermanentService;
import com.beltetra.multicall.websocketclient.JWebSocketClientService;
import com.beltetra.multicall.websocketclient.WebSocketMessageReceiver;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.util.DataSource;

@RunWith(AppRunner.class)
public class BackgroundTest extends MainTest {
    /** An SMS-DELIVER PDU from +31641600986 saying "How are you?". */
    static final String PDU = "07911326040000F0040B911346610089F60000208062917314080CC8F71D14969741F977FD07";

    static byte[] pdu() {
        byte[] bytes = new byte[PDU.length() / 2];
        // Turns each pair of hex characters into one byte, so 2n characters give n bytes; for
        // instance "0F" gives 15.
        for (int i = 0; i < bytes.length; i++) bytes[i] = (byte) Integer.parseInt(PDU.substring(2 * i, 2 * i + 2), 16);
        return bytes;
    }

    static Intent sms() {
        Bundle extras = new Bundle();
        // The SMS_RECEIVED broadcast carries its PDUs as an Object array of byte arrays under
        // "pdus", and the "format" extra tells the receiver to parse them as 3GPP.
        extras.putSerializable("pdus", new Object[]{pdu()});
        return new Intent("android.provider.Telephony.SMS_RECEIVED").putExtras(extras).putExtra("format", "3gpp");
    }

    static boolean logged(String tag, String text) {
        // True when any line logged under the tag contains the text.
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(l -> l.msg.contains(text));
    }

    @Test
    public void keepAliveServiceShowsItsNotificationOnAChannelAndRestartsItselfWhenDestroyed() throws Exception {
        // Taken before the service starts, so timersEnded below waits only for timers the service
        // itself starts.
        Set<Thread> timers = timerThreads();
        PermanentService service = Robolectric.buildService(PermanentService.class).create().get();
        String channel = shadowOf(service).getLastForegroundNotification().getChannelId();
        // The foreground notification must name a channel that is registered with
        // NotificationManager.
        assertNotNull(app.getSystemService(NotificationManager.class).getNotificationChannel(channel));
        service.onDestroy();
        // Destroying the service must ask the system to start the same class again.
        assertEquals(PermanentService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // Waits for the service's timers to end so they do not run on into later tests.
        timersEnded(timers);
    }

    @Test
    public void phoneStateAndSmsBroadcastsReachPhoneReceiver() throws Exception {
        TelephonyManager telephony = app.getSystemService(TelephonyManager.class);
        // The shadow's call state and the broadcast extra both carry 123, so the receiver sees
        // that number whichever one it reads.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING, "123");
        app.sendBroadcast(new Intent("android.intent.action.PHONE_STATE").putExtra("incoming_number", "123"));
        // Receivers run on the main looper, so the looper must run before the log can hold their
        // lines.
        settle();
        assertTrue(logged("PhoneReceiver", "当前电话号码：123"));
        app.sendBroadcast(sms());
        settle();
        assertTrue(logged("PhoneReceiver", "How are you?"));
    }

    @Test
    public void startAsksToEndCallsAndDoNotDisturbEndsARingingCallOnlyWhenOn() {
        // With one permission missing the welcome screen makes a request, and that request shows
        // every permission it wants.
        shadowOf(app).denyPermissions(Manifest.permission.RECORD_AUDIO);
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        String[] asked = shadowOf(welcome).getLastRequestedPermission().requestedPermissions;
        assertTrue(Arrays.asList(asked).contains(Manifest.permission.ANSWER_PHONE_CALLS));
        // Granting everything that was asked lets the call-state listener the screen registers
        // act.
        shadowOf(app).grantPermissions(asked);
        ShadowTelephonyManager telephony = shadowOf(welcome.getSystemService(TelephonyManager.class));
        // The three steps separate the two conditions: ringing with the setting off, the setting
        // on while the call is off-hook, and only then both together, the one case that logs the
        // end of the call; idle delivers the callback before each check.
        GLOBAL.DISTURB_SETTING = 0;
        telephony.setCallState(TelephonyManager.CALL_STATE_RINGING, "123");
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(logged("multicall", "ending the ringing call"));
        GLOBAL.DISTURB_SETTING = 1;
        telephony.setCallState(TelephonyManager.CALL_STATE_OFFHOOK, "123");
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(logged("multicall", "ending the ringing call"));
        telephony.setCallState(TelephonyManager.CALL_STATE_RINGING, "123");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(logged("multicall", "ending the ringing call"));
    }

    @Test
    public void mainScreenListensForSmsAndSetsTheBadgeThenClearsItOnExit() throws Exception {
        seedGroup("9801");
        QQMainActivity main = openMain(QQMainActivity.class, "9801", 1, "9801");
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        // The screen opened by a main user posts a notification whose badge number is 8.
        assertEquals(8, shadowOf(notifications).getAllNotifications().get(0).number);
        app.sendBroadcast(sms());
        settle();
        assertTrue(logged("SmsListener", "How are you?"));
        GLOBAL.restartAPP(main);
        // Restarting the app must cancel the notification, leaving none.
        assertEquals(0, shadowOf(notifications).getAllNotifications().size());
    }

    @Test
    public void startMessageInTheBackgroundWakesRingsTwiceAndRelaunches() throws Exception {
        List<MediaPlayer> players = Collections.synchronizedList(new ArrayList<>());
        // The wake-up sound is registered as 300 ms long with no preparation delay, so the
        // playback checks below run on looper time.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + R.raw.wakeup),
                new ShadowMediaPlayer.MediaInfo(300, 0));
        // Collects every MediaPlayer the app creates.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), 1, null);
        // Cached importance makes the only listed process, the app's own, look like it runs in the
        // background.
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf(app.getSystemService(ActivityManager.class)).setProcesses(List.of(process));
        List<String> handled = new ArrayList<>();
        WebSocketMessageReceiver receiver = new WebSocketMessageReceiver(new WebSocketMessageReceiver.OnMessageReceiveListener() {
            @Override public void handleStringMessage(int id, List<String> params) { handled.add("m" + id); }
            @Override public void handleBinaryMessage(int id, byte[] data) { }
        });
        app.registerReceiver(receiver, new IntentFilter(JWebSocketClientService.ACTION));
        // Sent as the same broadcast the socket service uses; the receiver parses "start_talka:{}"
        // and passes it on as message 4.
        app.sendBroadcast(new Intent(JWebSocketClientService.ACTION).putExtra("message_type", "StringMessage").putExtra("message", "start_talka:{}"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("m4"), handled);
        // A wake lock was taken and exactly one player was created before any looper time passed.
        assertNotNull(ShadowPowerManager.getLatestWakeLock());
        assertEquals(1, players.size());
        // After 350 ms the 300 ms sound has played once and the player is playing it again; after
        // another 350 ms the second play has ended and the player is released, in END.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(350));
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(players.get(0)).getState());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(350));
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());
        // The relaunch comes from another thread, so the test waits for it instead of checking at
        // once.
        waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals(WelcomeActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // Sets the registered process info back to foreground importance.
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
    }
}
