/*
 * Checks the settings screen end to end. Switches and rows only stage new values, and Save stores
 * them: it finishes the screen for most settings but, for orientation, ends by killing the
 * process. child plays the system's part: it pops the intent a row started and builds that
 * activity from it, and the tests pass the child's result code back with receiveResult. Further
 * tests cover the audio switch's check against the media server, a sub-user asking the host for
 * the main role over the relay with and without an answer, and the main user giving the role up.
 */
package com.beltetra.multicall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Process;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.beltetra.multicall.global.GLOBAL;
import com.beltetra.multicall.global.LanguageUtils;
import com.beltetra.multicall.global.MySharedPreference;
import com.beltetra.multicall.global.NET;

import java.util.Locale;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

@RunWith(AppRunner.class)
public class SettingsTest extends MainTest {

    SettingsActivity openSettings() throws Exception {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settle();
        return settings;
    }

    /** Opens the child screen that a Settings row started and hands its result back. */
    static Activity child(SettingsActivity settings, View row) throws Exception {
        row.performClick();
        // getNextStartedActivity removes the intent from the queue, so the next call finds the
        // next row's screen; if the click started nothing it returns null and the next line throws
        // NullPointerException.
        Intent intent = shadowOf(settings).getNextStartedActivity();
        // The class is loaded from the intent's component name and built with that same intent, so
        // the intent's extras reach the child as they would on a device.
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
    }

    @Test
    public void switchesFlipStagedValuesAndSaveStoresThemWithoutRestart() throws Exception {
        loginState("5001", 1, "5001");
        startSocketService();
        SettingsActivity settings = openSettings();
        // Disturb starts off; clicking the switch itself and clicking the hands-free row both flip
        // a switch.
        assertFalse(settings.switch_disturb.isChecked());
        settings.switch_disturb.performClick();
        settings.layout_handfree.performClick();
        assertTrue(settings.switch_handfree.isChecked());
        // Flipping only stages the value: the global stays 0 until Save, which writes the global
        // and both preferences and finishes the screen without a restart.
        assertEquals(0, GLOBAL.DISTURB_SETTING);
        settings.btn_settings_save.performClick();
        assertTrue(settings.isFinishing());
        assertEquals(1, GLOBAL.DISTURB_SETTING);
        assertEquals(1, MySharedPreference.getDisturbSetting(app));
        assertEquals(1, MySharedPreference.getHandfreeSetting(app));
    }

    @Test
    public void orientationChangeClosesTheSocketAndTheAppRestartsInLandscape() throws Exception {
        seedGroup("5101");
        QQMainActivity main = openMain(QQMainActivity.class, "5101", 1, "5101");
        SettingsActivity settings = openSettings();
        // The display screen is built from the row's intent. Picking horizontal and leaving by the
        // action bar gives a result code, which is passed to Settings here with receiveResult.
        DisplayActivity display = (DisplayActivity) child(settings, settings.layout_display);
        display.txt_horizontal.performClick();
        display.getSupportActionBar().getCustomView().findViewById(R.id.img_actionbar_back).performClick();
        shadowOf(settings).receiveResult(new Intent(settings, DisplayActivity.class), shadowOf(display).getResultCode(), null);
        // Cleared first so that wasKilled reports only the kill caused by this Save.
        ShadowProcess.clearKilledProcesses();
        settings.btn_settings_save.performClick();
        // Unlike the other saves, an orientation change keeps the screen open and ends by killing
        // the process, after storing 1.
        assertFalse(settings.isFinishing());
        waitUntil(() -> ShadowProcess.wasKilled(Process.myPid()));
        assertEquals(1, MySharedPreference.getOrientationSetting(app));

        // Acts out the next start: the global is zeroed, and building WelcomeActivity must load
        // the stored orientation back before the main screen is built.
        GLOBAL.ACTIVITY_ORIENTATION = 0;
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        assertEquals(1, GLOBAL.ACTIVITY_ORIENTATION);
        QQMainActivity again = build(QQMainActivity.class).get();
        // The landscape layout is recognised by its view tagged "land", together with the
        // activity's requested landscape orientation.
        assertNotNull(again.findViewById(android.R.id.content).findViewWithTag("land"));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, again.getRequestedOrientation());
        assertNotNull(main);
    }

    @Test
    public void chosenLanguageIsSavedAndAppliedToTheScreens() throws Exception {
        loginState("5201", 1, "5201");
        startSocketService();
        SettingsActivity settings = openSettings();
        // Leaving the language screen untouched by the back key returns the current language
        // number, which is above 0, as the result code.
        LanguageActivity untouched = (LanguageActivity) child(settings, settings.layout_language);
        ScreensTest.systemBack(untouched);
        assertTrue(untouched.language > 0);
        assertEquals(untouched.language, shadowOf(untouched).getResultCode());
        LanguageActivity language = (LanguageActivity) child(settings, settings.layout_language);
        // The list offers four languages; clicking position 3 marks that entry and clears position
        // 1.
        assertEquals(4, language.list_language.getAdapter().getCount());
        language.list_language.performItemClick(null, 3, 3);
        assertTrue(language.languageList.get(3).isSelected());
        assertFalse(language.languageList.get(1).isSelected());
        language.getSupportActionBar().getCustomView().findViewById(R.id.img_actionbar_back).performClick();
        // The result is the position plus one: position 3 comes back as 4. That value is passed to
        // Settings and saved as language 4 with the locale name "ja".
        assertEquals(4, shadowOf(language).getResultCode());
        shadowOf(settings).receiveResult(new Intent(settings, LanguageActivity.class), 4, null);
        settings.btn_settings_save.performClick();
        assertEquals("ja", MySharedPreference.getLocaleName(app));
        assertEquals(4, MySharedPreference.getLanguageSetting(app));
        // A screen built after the save shows Japanese strings, so the stored choice applies
        // beyond Settings.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals("ログイン", login.getString(R.string.btn_login));
        // Puts back the automatic choice and an English default for later tests.
        MySharedPreference.setLocaleName(LanguageUtils.AUTO, app);
        Locale.setDefault(Locale.ENGLISH);
    }

    @Test
    public void audioSwitchAsksTheMediaServerFirst() throws Exception {
        loginState("5301", 1, "5301");
        startSocketService();
        SettingsActivity settings = openSettings();
        // The switch turns on only after the media server has answered; the progress HUD closing
        // marks that answer.
        settings.switch_audiosdk.performClick();
        waitUntil(() -> !GLOBAL.hud.isShowing());
        assertTrue(settings.switch_audiosdk.isChecked());
        settings.btn_settings_save.performClick();
        assertEquals(1, MySharedPreference.getIntParameter("audio_sdk", app));

        // The port and secret are static globals shared with other tests, so they are kept and
        // restored in finally even if a wait fails. AUDIO_SDK is cleared so that the new screens
        // open with the switch off after the save above turned it on.
        String port = NET.TALLEVIA_PORT, secret = NET.TALLEVIA_SECRET;
        NET.TALLEVIA_PORT = "4999";
        GLOBAL.AUDIO_SDK = 0;
        try {
            SettingsActivity noServer = openSettings();
            // With the port moved to 4999 the check fails, the no-audio toast appears and the
            // switch stays off.
            noServer.switch_audiosdk.performClick();
            waitUntil(() -> noServer.getString(R.string.目前服务器没有音频接口).equals(toast()));
            assertFalse(noServer.switch_audiosdk.isChecked());
            NET.TALLEVIA_PORT = port;
            // With the right port but a wrong secret, the media server answers 401 to the Basic
            // authorization; the HUD closes and the switch again stays off.
            NET.TALLEVIA_SECRET = "wrong";
            SettingsActivity refused = openSettings();
            refused.switch_audiosdk.performClick();
            waitUntil(() -> !GLOBAL.hud.isShowing());
            assertFalse(refused.switch_audiosdk.isChecked());
        } finally {
            NET.TALLEVIA_PORT = port;
            NET.TALLEVIA_SECRET = secret;
        }
    }

    @Test
    public void subUserAsksHostToBecomeMainAndGetsTheRole() throws Exception {
        // 5402, named Bob, is a sub-user in 5401's group; Peer("5401") plays the host's side of
        // the relay.
        seedGroup("5401", "5402", "Bob");
        QQMainActivity main = openMain(QQMainActivity.class, "5402", 0, "5401");
        SettingsActivity settings = openSettings();
        Peer host = new Peer("5401");
        settings.switch_main.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The relay forwards want_change_role to the group's host with the asker's number and
        // contact name, which is why Bob appears in the frame.
        waitUntil(() -> host.got("want_change_role:{\"phone_number\":\"5402\",\"user_name\":\"Bob\"}"));
        // The answer names the asker's number, so the relay sends allow_change_role with result 1
        // to 5402.
        host.send("allow_change_role:{\"phone_number\":\"5402\",\"result\":\"1\"}");
        waitUntil(() -> GLOBAL.IS_MAINUSER == 1 && settings.switch_main.isChecked());
        assertEquals("5402", GLOBAL.MAIN_USERID);
        // A change_user_role frame reaches the host with is_main 0, because the relay works out
        // is_main for each member from the group's host, now 5402.
        waitUntil(() -> host.got("change_user_role:{\"is_main\":\"0\",\"main_userid\":\"5402\"}"));
        assertEquals("RMK", main.btn_rmk.getText().toString());
    }

    @Test
    public void unansweredRequestIsRefusedAfterFiveSeconds() throws Exception {
        seedGroup("5701", "5702", "Bob");
        openMain(QQMainActivity.class, "5702", 0, "5701");
        SettingsActivity settings = openSettings();
        // Records the timer threads alive before the request, so that the check afterwards can be
        // made against them.
        Set<Thread> timers = timerThreads();
        settings.switch_main.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertTrue(GLOBAL.hud.isShowing());
        // Sleeps past the five-second limit; no one is connected as the host 5701, so the request
        // goes unanswered.
        Thread.sleep(5200);
        waitUntil(() -> !settings.switch_main.isChecked() && !GLOBAL.hud.isShowing());
        assertEquals(settings.getString(R.string.主机拒绝), toast());
        // The refusal leaves the role at 0.
        assertEquals(0, GLOBAL.IS_MAINUSER);
        timersEnded(timers);
    }

    @Test
    public void mainUserGivesUpTheRoleAtTheServer() throws Exception {
        seedGroup("5501");
        openMain(QQMainActivity.class, "5501", 1, "5501");
        SettingsActivity settings = openSettings();
        // Confirming gives the role up at the server: update_user_role clears the group's host and
        // answers main_userid as JSON null, which ends up in MAIN_USERID as the text "null".
        settings.layout_main.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> GLOBAL.IS_MAINUSER == 0);
        assertEquals("null", GLOBAL.MAIN_USERID);
        assertFalse(settings.switch_main.isChecked());
    }

    @Test
    public void linksOpenTheirScreens() throws Exception {
        loginState("5601", 1, "5601");
        startSocketService();
        SettingsActivity settings = openSettings();
        // Rows and screens pair by index; each getNextStartedActivity call pops one intent, so
        // each check sees only the screen its own row started.
        View[] rows = {settings.layout_contacts, settings.layout_netsetting, settings.layout_datasync, settings.layout_callme};
        Class<?>[] screens = {ContactActivity.class, NetSettingsActivity.class, DataSyncActivity.class, CallMeActivity.class};
        for (int i = 0; i < rows.length; i++) {
            rows[i].performClick();
            assertEquals(screens[i].getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
