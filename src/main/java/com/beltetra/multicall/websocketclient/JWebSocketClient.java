/*
 * Connects to a WebSocket server using the RFC 6455 draft and writes one log line for each
 * lifecycle event. Every callback here only logs, so received text goes no further than the log.
 */
package com.beltetra.multicall.websocketclient;

import android.util.Log;

import java.net.URI;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.drafts.Draft_6455;
import org.java_websocket.handshake.ServerHandshake;

/**
 * @description: WebSocket客户端
 **/
public class JWebSocketClient extends WebSocketClient {
	private static final String TAG = JWebSocketClient.class.getSimpleName();

	public JWebSocketClient(URI serverUri) {
		super(serverUri, new Draft_6455());      // 使用RFC 6455标准的WebSocket协议
	}

	@Override
	public void onOpen(ServerHandshake serverHandshake) {
		Log.e(TAG, "JWebSocketClient : onOpen()");
	}

	@Override
	public void onMessage(String s) {
		// The received text is appended unchanged to the log line.
		Log.e(TAG, "JWebSocketClient : onMessage()" + s);
	}

	@Override
	public void onClose(int i, String s, boolean b) {
		Log.e(TAG, "JWebSocketClient : onClose()");
	}

	@Override
	public void onError(Exception e) {
		Log.e(TAG, "JWebSocketClient : onError()");
	}
}
