// Stand-in for GVoice's notify interface (com.tencent.gcloud.voice): the results of joining and
// quitting rooms, handed over by GCloudVoiceEngine.Poll.
package com.tencent.gcloud.voice;

public interface IGCloudVoiceNotify {
    int GCLOUD_VOICE_JOIN_ROOM_SUCC = 1;
    int GCLOUD_VOICE_QUIT_ROOM_SUCC = 6;

    void OnJoinRoom(int code, String roomName, int memberID);

    void OnQuitRoom(int code, String roomName);
}
