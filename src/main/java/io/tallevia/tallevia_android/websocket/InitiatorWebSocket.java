/*
 * Opens a Java-WebSocket client on the address carried by the session token, and sends a JSON-RPC
 * joinRoom once the socket opens. Only a reply with id 1 and a result marks the TalleViaObject
 * connected. Every close marks it disconnected, and leaveRoom sends leaveRoom with id 2 while the
 * socket is open, then closes it.
 */
package io.tallevia.tallevia_android.websocket;

import android.util.Log;

import io.tallevia.tallevia_android.TalleViaObject;
import io.tallevia.tallevia_android.tallevia.Session;
import io.tallevia.tallevia_android.utils.CustomHttpClient;

import java.net.URI;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.TrustManager;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Joins a media-server session over the secure WebSocket that the session's token names
 * (JSON-RPC: joinRoom with the token, leaveRoom on leaving). It moves the TalleViaObject to
 * connected once the server accepts the join, and to disconnected when the socket closes.
 */
public class InitiatorWebSocket {
    /**
     * The ids let onMessage pick out the join reply; replies to id 2 are not examined.
     */
    private static final int ID_JOIN = 1;
    private static final int ID_LEAVE = 2;

    private final Session session;
    private final String url;
    private final TalleViaObject talleViaObject;
    private WebSocketClient client;

    public InitiatorWebSocket(Session session, String url, TalleViaObject talleViaObject) {
        this.session = session;
        this.url = url;
        this.talleViaObject = talleViaObject;
    }

    public void execute() {
        Log.e("callsdk", "media server " + url + ", session socket " + session.getToken());
        // The token text itself is parsed as the socket URI, so it must be a full URI; otherwise
        // URI.create throws IllegalArgumentException.
        client = new WebSocketClient(URI.create(session.getToken())) {
            @Override
            public void onOpen(ServerHandshake handshake) {
                // Needs the local participant to be set, meaning startCamera has already run,
                // because the participant's name goes in as metadata.
                send(rpc(ID_JOIN, "joinRoom", "token", session.getToken(), "session", session.getId(),
                        "metadata", session.getLocalParticipant().getParticipantName()));
            }

            @Override
            public void onMessage(String message) {
                try {
                    JSONObject json = new JSONObject(message);
                    // optInt yields 0 when id is absent, so notifications without an id never
                    // match. An error reply carries error instead of result and leaves the state
                    // as it was.
                    if (json.optInt("id") == ID_JOIN && json.has("result")) talleViaObject.viewToConnectedState();
                } catch (JSONException e) {
                    Log.e("callsdk", "bad message " + message, e);
                }
            }

            @Override
            public void onClose(int code, String reason, boolean remote) {
                // This also runs for the close that leaveRoom starts, so leaving ends in the
                // disconnected state.
                talleViaObject.viewToDisconnectedState();
            }

            @Override
            protected void onSetSSLParameters(SSLParameters sslParameters) {
                // The certificate is self-signed and trusted as it is, whatever host it names.
            }

            @Override
            public void onError(Exception e) {
                Log.e("callsdk", "media socket error", e);
            }
        };
        try {
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, new TrustManager[]{CustomHttpClient.trustAll()}, null);
            client.setSocketFactory(sslContext.getSocketFactory());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        // connect returns at once and does the handshake on the client's own thread, so the
        // callbacks above run off the caller's thread.
        client.connect();
    }

    public void leaveRoom() {
        if (client == null) return;
        if (client.isOpen()) client.send(rpc(ID_LEAVE, "leaveRoom"));
        client.close();
    }

    private static String rpc(int id, String method, String... params) {
        try {
            JSONObject p = new JSONObject();
            // Params are read as name, value pairs; an odd last name is dropped, and so is any
            // pair whose value is null. For example, rpc(2, "leaveRoom") gives
            // {"jsonrpc":"2.0","method":"leaveRoom","params":{},"id":2}.
            for (int i = 0; i + 1 < params.length; i += 2) p.put(params[i], params[i + 1]);
            return new JSONObject().put("jsonrpc", "2.0").put("method", method).put("params", p).put("id", id).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
