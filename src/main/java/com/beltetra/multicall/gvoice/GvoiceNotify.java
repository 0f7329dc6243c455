package com.beltetra.multicall.gvoice;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.tencent.gcloud.voice.IGCloudVoiceNotify;

/**
 * The engine's notify object: a successful room join becomes handler message 1000, a successful
 * room quit message 1001; the room name rides along as obj.
 */
public class GvoiceNotify implements IGCloudVoiceNotify {
    public static final int MSG_JOIN_ROOM = 1000;
    public static final int MSG_QUIT_ROOM = 1001;

    private final Handler handler;

    public GvoiceNotify(Context context, Handler handler) {
        this.handler = handler;
    }

    @Override
    public void OnJoinRoom(int code, String roomName, int memberID) {
        Log.e("multicall", "OnJoinRoom " + roomName + " code " + code);
        if (code == GCLOUD_VOICE_JOIN_ROOM_SUCC) handler.obtainMessage(MSG_JOIN_ROOM, roomName).sendToTarget();
    }

    @Override
    public void OnQuitRoom(int code, String roomName) {
        Log.e("multicall", "OnQuitRoom " + roomName + " code " + code);
        if (code == GCLOUD_VOICE_QUIT_ROOM_SUCC) handler.obtainMessage(MSG_QUIT_ROOM, roomName).sendToTarget();
    }
}
