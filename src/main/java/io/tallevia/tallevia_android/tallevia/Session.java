package io.tallevia.tallevia_android.tallevia;

import android.app.Activity;
import android.view.ViewGroup;

import io.tallevia.tallevia_android.websocket.InitiatorWebSocket;

/**
 * One media-server session joined with a token. Audio only: the view container and activity of a
 * video session are not used.
 */
public class Session {
    private final String id;
    private final String token;
    private LocalParticipant localParticipant;
    private InitiatorWebSocket websocket;

    public Session(String id, String token, ViewGroup viewsContainer, Activity activity) {
        this.id = id;
        this.token = token;
    }

    public String getId() { return id; }
    public String getToken() { return token; }

    public LocalParticipant getLocalParticipant() { return localParticipant; }
    void setLocalParticipant(LocalParticipant localParticipant) { this.localParticipant = localParticipant; }

    public void setWebSocket(InitiatorWebSocket websocket) { this.websocket = websocket; }

    /**
     * Sends the leave to the media server, closes the socket and ends the local audio.
     */
    public void leaveSession() {
        if (websocket != null) websocket.leaveRoom();
        if (localParticipant != null) localParticipant.dispose();
    }
}
