/*
 * Stands for this phone in a Session; the constructor only stores the name, session and context.
 * startCamera creates a WebRTC audio track, publishes it through GLOBAL.MY_PHONE_AUDIO and
 * registers the participant with the session, which disposes the track when leaving.
 */
package io.tallevia.tallevia_android.tallevia;

import android.content.Context;
import android.view.View;

import com.beltetra.multicall.global.GLOBAL;

import org.webrtc.AudioSource;
import org.webrtc.AudioTrack;
import org.webrtc.PeerConnectionFactory;

/**
 * This phone in a session. Audio only: startCamera makes the local audio track (no camera, no
 * preview view) and makes this the session's local participant.
 */
public class LocalParticipant {
    private final String participantName;
    private final Session session;
    private final Context context;
    private AudioTrack audioTrack;

    public LocalParticipant(String participantName, Session session, Context context, View localVideoView) {
        this.participantName = participantName;
        this.session = session;
        this.context = context;
    }

    public String getParticipantName() { return participantName; }

    public void startCamera(View capturer, int width, int height, int fps) {
        PeerConnectionFactory factory = new PeerConnectionFactory(context);
        AudioSource source = factory.createAudioSource();
        audioTrack = factory.createAudioTrack("101", source);
        GLOBAL.MY_PHONE_AUDIO = audioTrack;
        // Until this runs, session.getLocalParticipant is null, and InitiatorWebSocket's join
        // reads the participant name through it.
        session.setLocalParticipant(this);
    }

    public AudioTrack getAudioTrack() {
        return audioTrack;
    }

    void dispose() {
        // Does nothing if startCamera never ran.
        if (audioTrack != null) audioTrack.dispose();
    }
}
