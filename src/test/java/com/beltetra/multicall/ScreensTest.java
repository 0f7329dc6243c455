/*
 * Drives four small settings screens directly, each built with the intent extras a caller would
 * pass, and checks what they show and the result code they finish with. The disturb and hands-free
 * screens return their switch value as the result code. The user-role screen returns 1 for a
 * change and RESULT_CANCELED otherwise. The change-number screen checks its fields before calling
 * the server and ends with the process killed. back and systemBack are the two ways out: the
 * action bar's back image and the hardware back key.
 */
package com.beltetra.multicall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Process;
import android.view.KeyEvent;

import com.beltetra.multicall.global.GLOBAL;
import com.beltetra.multicall.global.NET;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowProcess;

/**
 * The screens started by intent: do-not-disturb, hands-free, user role, change phone number.
 */
@RunWith(AppRunner.class)
public class ScreensTest extends MainTest {

    static void back(androidx.appcompat.app.AppCompatActivity activity) {
        // Needs a support action bar with a custom view holding the back image; without one,
        // getSupportActionBar or getCustomView gives null and this throws NullPointerException.
        activity.getSupportActionBar().getCustomView().findViewById(R.id.img_actionbar_back).performClick();
    }

    static void systemBack(android.app.Activity activity) {
        // Sends only a key-down event, and the tests below expect that alone to finish the screen.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void disturbAndHandFreeShowTheValueAndReturnTheChoice() {
        DisturbActivity disturb = Robolectric.buildActivity(DisturbActivity.class, new Intent().putExtra("disturb", 1)).setup().get();
        // Extra 1 shows the switch on; one click turns it off, and leaving by the action bar
        // returns that new value, 0, as the result code.
        assertTrue(disturb.switch1.isChecked());
        disturb.switch1.performClick();
        back(disturb);
        assertEquals(0, shadowOf(disturb).getResultCode());
        // Hands-free starts from 0, so the click gives 1.
        HandFreeActivity handFree = Robolectric.buildActivity(HandFreeActivity.class, new Intent().putExtra("handfree", 0)).setup().get();
        handFree.switch1.performClick();
        back(handFree);
        assertEquals(1, shadowOf(handFree).getResultCode());

        // Leaving by the back key without touching the switch still returns the shown value, 1,
        // rather than RESULT_CANCELED, which is 0.
        DisturbActivity leftOn = Robolectric.buildActivity(DisturbActivity.class, new Intent().putExtra("disturb", 1)).setup().get();
        systemBack(leftOn);
        assertEquals(1, shadowOf(leftOn).getResultCode());
        HandFreeActivity handsLeftOn = Robolectric.buildActivity(HandFreeActivity.class, new Intent().putExtra("handfree", 1)).setup().get();
        systemBack(handsLeftOn);
        assertEquals(1, shadowOf(handsLeftOn).getResultCode());
        assertTrue(handsLeftOn.isFinishing());
    }

    @Test
    public void userRoleShowsTheRoleCancelsWhenUnchangedAndReturnsAChange() {
        // Set before the screen is built, since the screen shows the role it finds; 1 shows the
        // main-user mark.
        GLOBAL.IS_MAINUSER = 1;
        UserSettingActivity user = Robolectric.buildActivity(UserSettingActivity.class).setup().get();
        assertEquals(android.view.View.VISIBLE, user.img_main.getVisibility());
        // Choosing child and then main again ends on the starting role, so confirming counts as no
        // change: the result is RESULT_CANCELED and the screen finishes.
        user.txt_child.performClick();
        assertEquals(android.view.View.VISIBLE, user.img_child.getVisibility());
        user.txt_main.performClick();
        user.btn_change_user.performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(user).getResultCode());
        assertTrue(user.isFinishing());
        // Starting as a sub-user, choosing main is a change and comes back as result code 1.
        GLOBAL.IS_MAINUSER = 0;
        UserSettingActivity changed = Robolectric.buildActivity(UserSettingActivity.class).setup().get();
        changed.txt_main.performClick();
        changed.btn_change_user.performClick();
        assertEquals(1, shadowOf(changed).getResultCode());
        assertTrue(changed.isFinishing());
    }

    @Test
    public void changePhoneChecksItsFieldsThenChangesTheNumberAndRestarts() throws Exception {
        // The main screen for 6001 is opened first, and the change screen then shows 6001 as the
        // current number.
        seedGroup("6001");
        openMain(QQMainActivity.class, "6001", 1, "6001");
        ActivityController<ChangePhoneActivity> screen = Robolectric.buildActivity(ChangePhoneActivity.class).setup();
        ChangePhoneActivity change = screen.get();
        settle();
        assertEquals("6001", change.txt_current_phone.getText().toString());
        // The checks run in order: a wrong auth code is caught first, then a new number equal to
        // the current one.
        change.txt_authcode.setText("wrong");
        change.btn_change_phone.performClick();
        assertEquals(change.getString(R.string.msg_different_authcode), toast());
        change.txt_authcode.setText("code");
        change.txt_new_phone.setText("6001");
        change.btn_change_phone.performClick();
        assertEquals(change.getString(R.string.msg_same_new_phone), toast());
        change.txt_new_phone.setText("6002");
        // With the API answering not found, the request fails and the screen toasts the connection
        // error; the wait is needed because the answer does not arrive within the click.
        apiAnswersNotFound();
        change.btn_change_phone.performClick();
        waitUntil(() -> change.getString(R.string.msg_server_connect_error).equals(toast()));
        // Points the network service back at localhost port 8880 for the retry, and clears the
        // killed-process record so wasKilled reports only this attempt.
        NET.initNetService("localhost", "8880", 0);
        ShadowProcess.clearKilledProcesses();
        change.btn_change_phone.performClick();
        // A successful change ends by killing the process. The global number is then 6002, and
        // check_phone_register now answers 200 for 6002 and 100 for 6001, since the backend moved
        // the account to the new number.
        waitUntil(() -> ShadowProcess.wasKilled(Process.myPid()));
        assertEquals("6002", GLOBAL.PHONE_NUMBER);
        assertEquals("200", call("check_phone_register", "phone_number", "6002").getString("code"));
        assertEquals("100", call("check_phone_register", "phone_number", "6001").getString("code"));
        // From here unbindService throws IllegalArgumentException, so destroying the screen runs
        // its teardown against that failure.
        shadowOf(app).setUnbindServiceShouldThrowIllegalArgument(true);
        screen.destroy();
    }
}
