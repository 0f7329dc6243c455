// Plain stand-in for WebRTC's PeerConnectionFactory (org.webrtc), a media engine whose native
// code does not load here: it makes the audio source and track objects, which carry no sound.
package org.webrtc;

import android.content.Context;

public class PeerConnectionFactory {
    public PeerConnectionFactory(Context context) {
    }

    public AudioSource createAudioSource() {
        return new AudioSource();
    }

    public AudioTrack createAudioTrack(String id, AudioSource source) {
        return new AudioTrack();
    }
}
