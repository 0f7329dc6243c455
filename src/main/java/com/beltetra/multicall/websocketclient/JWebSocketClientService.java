/*
 * Service that owns one socket client aimed at NET's relay URL: the first start command creates
 * and connects it, and later starts reuse it. Socket events become broadcasts that carry
 * message_type StringMessage and the text under message. Bound components reach the service
 * through the binder to send text or close the socket.
 */
package com.beltetra.multicall.websocketclient;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.beltetra.multicall.global.NET;

import java.net.URI;

import org.java_websocket.handshake.ServerHandshake;

/**
 * Keeps the socket to the backend's relay. Every frame it receives goes out as the local
 * broadcast "com.beltetra.multicall.content"; it announces "web_socket_connected:" when the socket
 * opens and "logout:" when it closes.
 */
public class JWebSocketClientService extends Service {
    public static final String ACTION = "com.beltetra.multicall.content";

    public JWebSocketClient client;
    private final JWebSocketClientBinder binder = new JWebSocketClientBinder();

    public class JWebSocketClientBinder extends Binder {
        public JWebSocketClientService getService() {
            return JWebSocketClientService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The null check stops repeated starts from opening a second socket. START_STICKY has the
        // system restart a killed service, and the fresh instance then connects again.
        if (client == null) initSocketClient();
        return START_STICKY;
    }

    private void initSocketClient() {
        // The URL is read only once, so a later initNetService does not move a socket that is
        // already built.
        client = new JWebSocketClient(URI.create(NET.getWebSocketUrl())) {
            @Override
            public void onOpen(ServerHandshake serverHandshake) {
                super.onOpen(serverHandshake);
                broadcast("web_socket_connected:");
            }

            @Override
            public void onMessage(String message) {
                super.onMessage(message);
                broadcast(message);
            }

            @Override
            public void onClose(int code, String reason, boolean remote) {
                super.onClose(code, reason, remote);
                broadcast("logout:");
            }
        };
        client.connect();
    }

    private void broadcast(String message) {
        Intent intent = new Intent(ACTION);
        // setPackage keeps the broadcast inside this app.
        intent.setPackage(getPackageName());
        intent.putExtra("message_type", "StringMessage");
        intent.putExtra("message", message);
        sendBroadcast(intent);
    }

    public void sendMsg(String message) {
        Log.e("multicall", "send " + message);
        client.send(message);
    }

    public void closeConnect() {
        if (client != null) client.close();
    }

    @Override
    public void onDestroy() {
        // Closing here also fires onClose, so destroying the service broadcasts logout: as well.
        closeConnect();
        super.onDestroy();
    }
}
