// Plain stand-in for the GVoice engine (com.tencent.gcloud.voice), a voice service with a native
// library that can't be had here. It keeps which rooms are joined and each room's microphone and
// speaker state (both on when a room is joined), answers 0 or an error code from that state,
// carries no sound, and reports join and quit results to the notify object on the next Poll.
package com.tencent.gcloud.voice;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GCloudVoiceEngine {
    public static final int SUCC = 0;
    public static final int ERR_NEED_APP_INFO = 0x1002;
    public static final int ERR_NEED_INIT = 0x1003;
    public static final int ERR_PARAM = 0x1004;
    public static final int ERR_MODE = 0x1005;
    public static final int ERR_NOT_IN_ROOM = 0x2001;
    public static final int ERR_IN_ROOM = 0x2002;

    private static final GCloudVoiceEngine instance = new GCloudVoiceEngine();

    /** Room name to {microphone, speaker}. */
    private final Map<String, boolean[]> rooms = new LinkedHashMap<>();
    private final List<Runnable> pending = new ArrayList<>();
    private String openId;
    private boolean initialized;
    private boolean multiRoom;
    private int mode = -1;
    private boolean micOpen;
    private boolean speakerOpen;
    private IGCloudVoiceNotify notify;

    public static GCloudVoiceEngine getInstance() {
        return instance;
    }

    public synchronized int SetAppInfo(String appId, String appKey, String openId) {
        if (appId == null || appKey == null || openId == null) return ERR_PARAM;
        this.openId = openId;
        return SUCC;
    }

    public synchronized int Init() {
        if (openId == null) return ERR_NEED_APP_INFO;
        initialized = true;
        return SUCC;
    }

    /**
     * The URL is only checked here and never kept or contacted, unlike the real engine, which
     * points its voice traffic at that server.
     */
    public synchronized int SetServerInfo(String url) {
        if (!initialized) return ERR_NEED_INIT;
        return url == null || url.isEmpty() ? ERR_PARAM : SUCC;
    }

    public synchronized int SetNotify(IGCloudVoiceNotify notify) {
        if (!initialized) return ERR_NEED_INIT;
        this.notify = notify;
        return SUCC;
    }

    public synchronized int SetMode(int mode) {
        if (!initialized) return ERR_NEED_INIT;
        this.mode = mode;
        return SUCC;
    }

    public synchronized int EnableMultiRoom(boolean enable) {
        if (!initialized) return ERR_NEED_INIT;
        if (!rooms.isEmpty()) return ERR_IN_ROOM;
        multiRoom = enable;
        return SUCC;
    }

    /**
     * The timeout is ignored and a join that passes these checks is always reported as a success
     * on the next Poll, with the number of joined rooms as the member ID; the real engine waits on
     * its server, can report a timeout or failure, and assigns the member ID itself.
     */
    public synchronized int JoinTeamRoom(String roomName, int msTimeout) {
        if (!initialized) return ERR_NEED_INIT;
        if (mode != 0) return ERR_MODE;
        if (roomName == null || roomName.isEmpty()) return ERR_PARAM;
        if (rooms.containsKey(roomName) || (!multiRoom && !rooms.isEmpty())) return ERR_IN_ROOM;
        rooms.put(roomName, new boolean[]{true, true});
        final int member = rooms.size();
        pending.add(() -> notify.OnJoinRoom(IGCloudVoiceNotify.GCLOUD_VOICE_JOIN_ROOM_SUCC, roomName, member));
        return SUCC;
    }

    public synchronized int QuitRoom(String roomName, int msTimeout) {
        if (!initialized) return ERR_NEED_INIT;
        if (rooms.remove(roomName) == null) return ERR_NOT_IN_ROOM;
        pending.add(() -> notify.OnQuitRoom(IGCloudVoiceNotify.GCLOUD_VOICE_QUIT_ROOM_SUCC, roomName));
        return SUCC;
    }

    public synchronized int OpenMic() { return global(true, true); }
    public synchronized int CloseMic() { return global(true, false); }
    public synchronized int OpenSpeaker() { return global(false, true); }
    public synchronized int CloseSpeaker() { return global(false, false); }

    private int global(boolean mic, boolean open) {
        if (rooms.isEmpty()) return ERR_NOT_IN_ROOM;
        if (mic) micOpen = open; else speakerOpen = open;
        return SUCC;
    }

    public synchronized int EnableRoomMicrophone(String roomName, boolean enable) { return room(roomName, 0, enable); }
    public synchronized int EnableRoomSpeaker(String roomName, boolean enable) { return room(roomName, 1, enable); }

    private int room(String roomName, int which, boolean enable) {
        boolean[] state = rooms.get(roomName);
        if (state == null) return ERR_NOT_IN_ROOM;
        state[which] = enable;
        return SUCC;
    }

    /**
     * Hands the join and quit results gathered since the last poll to the notify object.
     */
    public int Poll() {
        List<Runnable> due;
        synchronized (this) {
            if (!initialized) return ERR_NEED_INIT;
            due = new ArrayList<>(pending);
            pending.clear();
        }
        for (Runnable r : due) r.run();
        return SUCC;
    }

    public synchronized boolean isInRoom(String roomName) { return rooms.containsKey(roomName); }
    public synchronized boolean isRoomMicOn(String roomName) { return rooms.containsKey(roomName) && micOpen && rooms.get(roomName)[0]; }
    public synchronized boolean isRoomSpeakerOn(String roomName) { return rooms.containsKey(roomName) && speakerOpen && rooms.get(roomName)[1]; }
}
