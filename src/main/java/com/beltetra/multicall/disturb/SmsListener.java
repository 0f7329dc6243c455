/*
 * Logs each incoming SMS it receives, with no check of the intent's action. It rebuilds one
 * SmsMessage per raw PDU in the broadcast extras, then logs the sender, the body and the send time
 * formatted as "yyyy-MM-dd HH:mm:ss".
 */
package com.beltetra.multicall.disturb;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;

public class SmsListener extends BroadcastReceiver {
    private String address;
    private String messageBody;

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.e("sinboss", "onreceive");
            Bundle bundle = intent.getExtras();
            // With no extras there is nothing to parse, so the method returns without logging.
            if (bundle == null) return ;
            Object[] pdus = (Object[]) bundle.get("pdus");
            String format = intent.getStringExtra("format");
            SmsMessage[] messages = new SmsMessage[pdus.length];
            for (int i = 0; i < messages.length; ++i)
            {
                // Each entry of "pdus" is taken as a byte array and parsed with the
                // single-argument createFromPdu.
                messages[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);
            }
            for (SmsMessage message : messages)
            {
                //短信的内容
                String content = message.getMessageBody();
                //短信的来源
                String address = message.getOriginatingAddress();
                Date date = new Date(message.getTimestampMillis());
                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Log.e("SmsListener", "电话[" + address + "] 内容："
                        + content + "时间：" + df.format(date));

            }
    }
}
