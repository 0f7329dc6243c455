// Plain stand-in for WebRTC's AudioSource (org.webrtc): the microphone source of a track.
package org.webrtc;

public class AudioSource {
}
