/*
 * Listens to telephony call-state changes and logs each one. A ringing call, while the shared
 * do-not-disturb value is 1, is ended through TelecomManager once the ANSWER_PHONE_CALLS
 * permission is confirmed; in every other case the call is left alone.
 */
package com.beltetra.multicall.disturb;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.telecom.TelecomManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.beltetra.multicall.global.GLOBAL;

/**
 * Call-state listener. Do-not-disturb takes effect here: while GLOBAL.DISTURB_SETTING is 1, a
 * ringing call is ended.
 */
public class CustomPhoneStateListener extends PhoneStateListener {
    private final Context context;

    public CustomPhoneStateListener(Context context) {
        this.context = context;
    }

    @Override
    public void onCallStateChanged(int state, String phoneNumber) {
        super.onCallStateChanged(state, phoneNumber);
        Log.e("multicall", "call state " + state);
        // Idle and off-hook states, and any setting other than 1 (the default 0 included), return
        // here with nothing done.
        if (state != TelephonyManager.CALL_STATE_RINGING || GLOBAL.DISTURB_SETTING != 1) return;
        // TelecomManager.endCall needs this runtime permission and throws SecurityException
        // without it, so the check comes first.
        if (context.checkSelfPermission(Manifest.permission.ANSWER_PHONE_CALLS) != PackageManager.PERMISSION_GRANTED) {
            Log.e("multicall", "cannot end the call without ANSWER_PHONE_CALLS");
            return;
        }
        Log.e("multicall", "do not disturb: ending the ringing call");
        TelecomManager telecomManager = (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
        telecomManager.endCall();
    }
}
