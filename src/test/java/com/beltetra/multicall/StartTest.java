/*
 * launch finds the launcher activity by querying the package manager with a MAIN/LAUNCHER intent
 * for this package and starts it. It then waits for that activity to start the next screen and
 * builds that screen from the intent it was given. Each test changes only the stored login data,
 * the server's version or its answers. It then checks which screen is reached or which dialog
 * appears.
 */
package com.beltetra.multicall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import androidx.appcompat.app.AlertDialog;

import com.beltetra.multicall.global.MySharedPreference;
import com.beltetra.multicall.service.PermanentService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the app as Android does: the application, then the launcher activity from the manifest.
 * The README's start command runs this class; each test reports the screen reached and saves a
 * PNG of it under target/screens.
 */
@RunWith(AppRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest extends AppTest {

    Activity launch() throws Exception {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // Takes the first match; with no launcher activity the list is empty and get throws
        // IndexOutOfBoundsException.
        ResolveInfo launcher = app.getPackageManager().queryIntentActivities(main, 0).get(0);
        main.setClassName(app, launcher.activityInfo.name);
        Robolectric.buildActivity(Class.forName(launcher.activityInfo.name).asSubclass(Activity.class), main).setup();
        // The launcher hands over after a delay. Polling with peek leaves the intent queued, so
        // getNextStartedActivity takes it next.
        waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent next = shadowOf(app).getNextStartedActivity();
        // The reached screen is built from the exact intent the launcher started, so its extras
        // carry over.
        Activity screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        settle();
        System.out.println("Start: reached " + screen.getClass().getSimpleName() + ", picture " + screenshot(screen, "start-" + screen.getClass().getSimpleName()));
        return screen;
    }

    @Test
    public void freshInstallReachesRegister() throws Exception {
        assertTrue(launch() instanceof RegisterActivity);
        // The start also launches PermanentService, which is the first service in the started
        // queue.
        assertEquals(PermanentService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void newerServerVersionShowsTheUpdateDialog() throws Exception {
        // A server version above the app's makes the welcome screen show the update dialog; its
        // positive button starts an ACTION_VIEW intent for the download.
        backend.version = "9.0";
        Intent main = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, main).setup().get();
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        Intent download = shadowOf(welcome).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
    }

    @Test
    public void versionsCompareByNumberAndAnErrorAnswerStillGoesOn() throws Exception {
        // App 1.10 against server 1.9: compared part by part as numbers, 10 beats 9, so no update
        // is offered and the start reaches Register. Compared as text, "1.10" would sort before
        // "1.9".
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.10";
        backend.version = "1.9";
        assertTrue(launch() instanceof RegisterActivity);
        // An error answer from the API must not stop the start either.
        apiAnswersNotFound();
        assertTrue(launch() instanceof RegisterActivity);
    }

    @Test
    public void storedAuthCodeReachesLogin() throws Exception {
        // A stored auth code together with a phone number sends the start to Login instead of
        // Register.
        MySharedPreference.setAuthCode("A1", app);
        MySharedPreference.setPhoneNumber("555", app);
        assertTrue(launch() instanceof LoginActivity);
    }
}
