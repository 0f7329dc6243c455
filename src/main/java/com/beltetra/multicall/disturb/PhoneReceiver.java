/*
 * Reacts to two system broadcasts: a phone state change and an incoming SMS. On a phone state
 * change it reads the call state and, while a call is ringing, logs the caller number and ends the
 * call through the hidden ITelephony interface, which it reaches by reflection. On an incoming SMS
 * it rebuilds each message from the raw PDUs and logs the sender, the body and a formatted
 * timestamp. The TelephonyManager field is set on every onReceive before either path runs, because
 * endCall reads the field instead of taking a parameter.
 */
package com.beltetra.multicall.disturb;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.android.internal.telephony.ITelephony;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;

public class PhoneReceiver extends BroadcastReceiver {
    private TelephonyManager telephonyManager;
    private final String PHONE_RECEIVER_ACTION = "android.intent.action.PHONE_STATE";
    private final String MSM_RECEIVER_ACTION = "android.provider.Telephony.SMS_RECEIVED";

    @Override
    public void onReceive(Context mContext, Intent intent) {
        // endCall reads this field, so it must be set before telephone runs.
        telephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        String action = intent.getAction();
        Log.i("PhoneReceiver", "获取action："+action);
        // The constant is on the left, so a null action matches neither branch, and any other
        // action is ignored.
        if (PHONE_RECEIVER_ACTION.equals(action))
        {
            Log.e("sinboss", "telephone");
            telephone(mContext, intent);
        }
        else if (MSM_RECEIVER_ACTION.equals(action))
        {
            messageInfo(mContext, intent);
        }
    }

    /**
     * 通过反射获得隐藏的ITelephony对象，然后通过ITelephony对象拒接来电
     *
     * @return  true  拒接来电成功
     *            false 拒接来电失败
     */
    @SuppressWarnings({ "rawtypes", "unchecked" })
    private boolean endCall() {
        // getITelephony is hidden, so it is reached by reflection. Any failure is caught and
        // reported as false, including a null ITelephony, which fails at endCall, and a platform
        // whose ITelephony no longer has endCall.
        try {
            // A raw Class is used here, which is why the rawtypes and unchecked warnings are
            // suppressed.
            Class clazz = TelephonyManager.class;
            //获取方法对象 getITelephony方法
            Method method = clazz.getDeclaredMethod("getITelephony", (Class[])null);
            //使该方法允许访问
            method.setAccessible(true);
            //获取ITelephony对象
            ITelephony iTelephony = (ITelephony) method.invoke(telephonyManager, (Object[]) null);
            //拒接来电
            iTelephony.endCall();
            // Reached only when endCall returned without throwing.
            return true;
        } catch (Exception | LinkageError e) {
            Log.e("PhoneReceiver",
                    "反射获取ITelephony 对象异常", e);
        }
        return false;
    }

    /**
     * 电子号码拦截功能
     * @param mContext
     * @param intent
     */
    private void telephone(Context mContext,Intent intent){
        telephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);

        // Only the ringing state is handled. Idle and off-hook states do nothing, so a call that
        // has already been answered is not ended.
        switch (telephonyManager.getCallState()) {
            case TelephonyManager.CALL_STATE_RINGING:      //电话响铃时状态，结束电话。
                // getStringExtra yields null when the extra is absent. The number is only logged,
                // and endCall runs whatever it is, so every ringing call is ended.
                String phoneNumber = intent.getStringExtra("incoming_number");
                Log.i("PhoneReceiver", "当前电话号码：" + phoneNumber);
                endCall();
        }
    }

    /**
     * 短信拦截功能 获取短信内容
     * @param mContext
     * @param intent
     */
    private void messageInfo(Context mContext,Intent intent) {
        Bundle bundle = intent.getExtras();
        // Without extras there is no message data, so the method returns quietly.
        if (bundle == null) return ;
        Object[] pdus = (Object[]) bundle.get("pdus");
        String format = intent.getStringExtra("format");
        // Each PDU becomes one SmsMessage, so a long message delivered in several parts is logged
        // as several entries.
        SmsMessage[] messages = new SmsMessage[pdus.length];
        for (int i = 0; i < messages.length; ++i)
        {
            messages[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);
        }
        for (SmsMessage message : messages)
        {
            //短信的内容
            String content = message.getMessageBody();
            //短信的来源
            String address = message.getOriginatingAddress();
            Date date = new Date(message.getTimestampMillis());
            // The pattern uses a 24-hour clock and the default time zone.
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Log.i("PhoneReceiver", "电话[" + address + "] 内容："
                    + content + "时间：" + df.format(date));
        }
    }
}
