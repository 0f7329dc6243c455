// Plain stand-in for WebRTC's AudioTrack (org.webrtc): a local audio track that is on or off.
package org.webrtc;

public class AudioTrack {
    private boolean enabled = true;
    private boolean disposed = false;

    public boolean enabled() { return enabled && !disposed; }

    public boolean setEnabled(boolean enable) {
        if (disposed) return false;
        enabled = enable;
        return true;
    }

    public void dispose() {
        disposed = true;
    }
}
