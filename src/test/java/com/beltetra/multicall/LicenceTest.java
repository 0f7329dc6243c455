/*
 * Checks the register and login screens against a licence server that refuses every request. A
 * refused register shows the auth code error but keeps the phone number and auth code in
 * MySharedPreference. A login with an unknown number hands that number to RegisterActivity and
 * finishes. A known number gets the payment message, and an empty number gives neither a toast nor
 * a new activity.
 */
package com.beltetra.multicall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;

import com.beltetra.multicall.global.MySharedPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/**
 * Register and login are the licence check; the stand-in licence server refuses them.
 */
@RunWith(AppRunner.class)
public class LicenceTest extends AppTest {

    @Test
    public void registerIsRefusedWithItsMessageAndTheEntriesStaySaved() throws Exception {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        register.txt_phone.setText("4001");
        register.txt_authcode.setText("AUTH-1");
        ((Button) register.findViewById(R.id.login_btn_login)).performClick();
        // The refusal arrives asynchronously, so the test polls for the toast before checking what
        // was stored.
        waitUntil(() -> register.getString(R.string.msg_error_authcode).equals(toast()));
        assertEquals("AUTH-1", MySharedPreference.getAuthCode(app));
        assertEquals("4001", MySharedPreference.getPhoneNumber(app));
        // A refused register starts no further screen.
        assertNull(shadowOf(register).getNextStartedActivity());
    }

    @Test
    public void loginOfUnknownNumberOpensRegister() throws Exception {
        // Each login test stores an auth code before the activity is built.
        MySharedPreference.setAuthCode("AUTH-2", app);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.txt_phone.setText("4101");
        ((Button) login.findViewById(R.id.login_btn_login)).performClick();
        // peekNextStartedActivity does not consume the intent, so getNextStartedActivity below
        // still returns it.
        waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(RegisterActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("4101", next.getStringExtra("phone_number"));
        // Login finishes itself after handing over to register.
        assertTrue(login.isFinishing());
    }

    @Test
    public void loginOfKnownNumberAsksForPayment() throws Exception {
        seedGroup("4201");
        MySharedPreference.setAuthCode("AUTH-3", app);
        // The stored phone number is what txt_phone shows as soon as the screen is built.
        MySharedPreference.setPhoneNumber("4201", app);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals("4201", login.txt_phone.getText().toString());
        ((Button) login.findViewById(R.id.login_btn_login)).performClick();
        waitUntil(() -> login.getString(R.string.msg_pay_money).equals(toast()));
        // The payment refusal keeps the user on the login screen.
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void loginWithEmptyNumberDoesNothing() throws Exception {
        MySharedPreference.setAuthCode("AUTH-4", app);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.txt_phone.setText("");
        ((Button) login.findViewById(R.id.login_btn_login)).performClick();
        // settle lets pending work run first, so a null toast means nothing was shown, not that
        // nothing had happened yet.
        settle();
        assertNull(toast());
        assertNull(shadowOf(login).getNextStartedActivity());
    }
}
