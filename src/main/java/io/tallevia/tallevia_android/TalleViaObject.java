/*
 * Joins and leaves a call room. joinSession builds an HTTP client with a Basic auth header from
 * the NET settings, and getToken then makes two POSTs in a chain, creating the session and then
 * requesting a token. getTokenSuccess takes that token, creates the Session, starts the camera,
 * opens the web socket and switches audio to speakerphone. Progress and failures reach the
 * registered Callback. The volatile JOIN_FLAG is read inside the token callback, so a leave before
 * the token arrives stops the setup. openMic and closeMic toggle the local audio track, and bMute
 * keeps either call from repeating.
 */
package io.tallevia.tallevia_android;

import android.content.Context;
import android.media.AudioManager;
import android.os.Build;
import android.util.Base64;
import android.util.Log;

import com.beltetra.multicall.global.GLOBAL;
import com.beltetra.multicall.global.NET;

import io.tallevia.tallevia_android.tallevia.LocalParticipant;
import io.tallevia.tallevia_android.tallevia.Session;
import io.tallevia.tallevia_android.utils.CustomHttpClient;
import io.tallevia.tallevia_android.websocket.InitiatorWebSocket;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class TalleViaObject {
    /**
     * Must be set before joinSession, because connectionError and the viewTo methods call it
     * without a null check.
     */
    private Callback mCallback;

    public interface Callback {
        void connected();
        void connecting();
        void disconnected();
        void connectionError();
    }

    public void setCallback(Callback callback) {
        this.mCallback = callback;
    }

    public TalleViaObject()
    {

    }

   private Session session;
   private CustomHttpClient httpClient;
   private String TALLEVIA_URL;
   private String TALLEVIA_SECRET;
   private String mySessionId;
    private boolean bRestart = false;
    private boolean bMute = false;
    /**
     * Set by joinSession and cleared by leaveSession. When getTokenSuccess sees it cleared, it
     * builds nothing.
     */
    private volatile boolean JOIN_FLAG = false;
    private boolean selScreen = true;

    private int ringerMode = 0;
    /**
     * Set to 1 by viewToConnectedState and to 0 by viewToDisconnectedState.
     */
    private int currentState = 0;
    /**
     * The token request is sent only from inside the session response handler. A failure at either
     * step ends in connectionError. JSONObject.quote escapes the id, so a room named a"b is sent
     * as "a\"b" and the body stays valid JSON.
     */
    private void getToken(final String sessionId)  {
        Log.e("callsdk",  "get token for " + sessionId);
        try {

            RequestBody sessionBody = RequestBody
                    .create(MediaType.parse("application/json; charset=utf-8"), "{\"customSessionId\": " + JSONObject.quote(sessionId) + "}");

            httpClient.httpCall("/api/sessions", "POST", "application/json", sessionBody, new okhttp3.Callback() {

                @Override
                public void onFailure(okhttp3.Call call, IOException e) {
                    Log.e("callsdk", "Error POST /api/sessions", e);
                    connectionError();
                }

                @Override
                public void onResponse(okhttp3.Call call, Response response) throws IOException {
                    // The session reply is only logged, not checked. OkHttp calls onResponse for
                    // error statuses too, so any HTTP reply moves on to the token request.
                    Log.e("callsdk",  "responseString: " + response.body().string());
                    RequestBody tokenBody = RequestBody
                            .create(MediaType.parse("application/json; charset=utf-8"), "{\"session\": " + JSONObject.quote(sessionId) + "}");

                    httpClient.httpCall("/api/tokens", "POST", "application/json", tokenBody, new okhttp3.Callback() {

                        @Override
                        public void onFailure(okhttp3.Call call, IOException e) {
                            Log.e("callsdk", "Error POST /api/tokens", e);
                            connectionError();
                        }

                        @Override
                        public void onResponse(okhttp3.Call call, Response response) {
                            String responseString = null;
                            try {
                                responseString = response.body().string();
                            } catch (IOException e) {
                                Log.e("callsdk", "Error getting body", e);
                                connectionError();
                                return;
                            }
                            Log.e("callsdk", "responseString2: " + responseString);
                            JSONObject tokenJsonObject;
                            String token = null;
                            try {
                                tokenJsonObject = new JSONObject(responseString);
                                // getString throws JSONException when "token" is absent, so such a
                                // reply is reported as a connection error.
                                token = tokenJsonObject.getString("token");
                            } catch (JSONException e) {
                                e.printStackTrace();
                                connectionError();
                                return;
                            }
                            getTokenSuccess(token, sessionId);
                        }
                    });
                }
            });
        } catch (IOException e) {
            Log.e("callsdk",  "Error getting token", e);
            e.printStackTrace();
            connectionError();
        }
    }

    private void getTokenSuccess(String token, String sessionId) {
        // The session was left while the token was on its way.
        if(!JOIN_FLAG)
            return;
        // Replaces any earlier session. startWebSocket, leaveSession and the mic methods all work
        // through this field.
        session = new Session(sessionId, token, null, null);
        String username = GLOBAL.PHONE_NUMBER;
        new LocalParticipant(username, session, GLOBAL.getAppContext(), null).startCamera(null, 0, 0 , 0);
        startWebSocket();
        setSpeekModle();
    }

    private void connectionError()
    {
        TalleViaObject.this.mCallback.connectionError();
    }

    public void viewToConnectingState() {
        TalleViaObject.this.mCallback.connecting();
    }

    public void viewToDisconnectedState() {
        currentState = 0;
        TalleViaObject.this.mCallback.disconnected();
    }

    public void viewToConnectedState() {
        currentState = 1;
        TalleViaObject.this.mCallback.connected();
    }

    private void startWebSocket() {
        Log.e("callsdk", "start web socket");
        InitiatorWebSocket webSocket = new InitiatorWebSocket(session, TALLEVIA_URL, this);
        // The socket is attached to the session after execute, and session.leaveSession is later
        // called on that session.
        webSocket.execute();
        session.setWebSocket(webSocket);
    }

    protected void setSpeekModle(){

        AudioManager audioManager = (AudioManager)GLOBAL.getAppContext().getSystemService(Context.AUDIO_SERVICE);
        // Uses MODE_IN_COMMUNICATION from API 11 on and MODE_IN_CALL below that. The speakerphone
        // is turned on in both cases.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
        {
            audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        }
        else
            audioManager.setMode(AudioManager.MODE_IN_CALL);
        audioManager.setSpeakerphoneOn(true);
        Log.e("callsdk", "mode - true");
    }

    /**
     * Acts only while joined, and clears the flag before tearing down. If session is still null,
     * it returns right after that, so no disconnected callback fires.
     */
    public void leaveSession() {
        Log.e("callsdk",  "leave_session_start");
        if(JOIN_FLAG)
        {
            JOIN_FLAG = false;
            if(session == null)
                return;
            session.leaveSession();
            httpClient.dispose();
                viewToDisconnectedState();
        }
        Log.e("callsdk",  "leave_session_end");
        JOIN_FLAG = false;
    }

    /**
     * Changes nothing without a session or when already unmuted, so repeated calls do nothing.
     */
    public void openMic() {
        Log.e("callsdk", "open mic start");

        if(session == null)
            return;

        if(!bMute)
            return;

        if(session != null) {
            session.getLocalParticipant().getAudioTrack().setEnabled(true);
        }
        bMute = false;
        Log.e("callsdk", "leave for open mic start");
    }

    /**
     * Mirrors openMic: it returns when there is no session or the mic is already muted.
     */
    public void closeMic() {
        Log.e("callsdk", "close mic start");
        if(session == null)
            return;

        if(bMute)
            return;
        bMute = true;
         if(session != null) {
             session.getLocalParticipant().getAudioTrack().setEnabled(false);
         }
        bMute = true;
        Log.e("callsdk", "close mic end");
    }

    public void closeSpeaker() {
    }

    public void joinSession(String roomName) {
        Log.e("callsdk", roomName + "  join_session_start");
        viewToConnectingState();

        TALLEVIA_URL = "https://" + NET.BASE_URL + ":" + NET.TALLEVIA_PORT;
        TALLEVIA_SECRET = NET.TALLEVIA_SECRET;
        // Encodes the fixed user name, a colon and the secret in Base64. trim removes the line
        // break that Base64.DEFAULT appends.
        httpClient = new CustomHttpClient(TALLEVIA_URL, "Basic " + Base64.encodeToString(("OPENVIDUAPP:" + TALLEVIA_SECRET).getBytes(), Base64.DEFAULT).trim());

        mySessionId = roomName;
        getToken(mySessionId);
        JOIN_FLAG = true;

        Log.e("callsdk",  "join_session_end");
        bRestart = false;
        // Resets the mute state so each new join starts unmuted, which matches the guards in
        // openMic and closeMic.
        bMute = false;
    }
}
