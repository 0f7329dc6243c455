/*
 * Tracks one TalleViaObject session per room ID and drives join, leave, microphone and speaker
 * requests against that map. Joining builds a session and installs a callback that only logs state
 * changes, except on connect, where it calls manageMicAndSpeaker. It then calls joinSession before
 * storing the session. Turning the speaker off leaves like main_leaveroom does, and turning it on
 * joins only when the room is absent.
 */
package com.beltetra.multicall;

import android.util.Log;

import io.tallevia.tallevia_android.TalleViaObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps one TalleViaObject per room ID. Leave and mic calls find a session only through roomMap,
 * so a room missing from the map is treated as not joined.
 */
public class TelikouMainActivity extends MainActivity  {

    Map<String, TalleViaObject> roomMap = new HashMap<String, TalleViaObject>();

    @Override
    public boolean main_joinroom(String strRoomID) {
        Log.e("sinboss", strRoomID+"  -----  joinroom");

        // A new session is built on every call, so joining an ID already in the map replaces that
        // entry with the new object.
        TalleViaObject talleViaObject = new TalleViaObject();
        talleViaObject.setCallback(new TalleViaObject.Callback() {
            @Override
            public void connectionError() {
                Log.e("sinboss", "connection Error");
            }

            @Override
            public void disconnected() {
                Log.e("sinboss", "disconnected");
            }

            @Override
            public void connected() {
                Log.e("sinboss", "connected");
                manageMicAndSpeaker();
            }

            @Override
            public void connecting() {
                Log.e("sinboss", "connecting");
            }
        });
        // joinSession runs before the put, so the room reaches the map only after the join call
        // has returned without throwing.
        talleViaObject.joinSession(strRoomID);
        roomMap.put(strRoomID, talleViaObject);

        Log.e("sinboss", strRoomID+"  -----  joinroom success");
        return true;
    }

    @Override
    public boolean main_leaveroom(String roomID) {
        Log.e("sinboss", roomID+"  -----  leaveroom");

        TalleViaObject room = roomMap.get(roomID);
        // Leaving a room that is not mapped still reports success.
        if(room == null)
            return true;

        room.leaveSession();
        roomMap.remove(roomID);

        Log.e("sinboss", roomID+"  -----  leaveroom success");
        return true;
    }
    @Override
    protected boolean enableRoomMic(String roomID, boolean enable) {
        TalleViaObject room = roomMap.get(roomID);
        // Unlike leave, an unmapped room gives false here, so the caller can tell that a mic
        // change had no session to act on.
        if(room == null)
            return false;

        if(enable)
            room.openMic();
        else
            room.closeMic();
        return true;
    }
    @Override
    protected boolean enableRoomSpeaker(String roomID, boolean enable) {
        // Enabling the speaker doubles as a join when no session exists, with the same logging
        // callback as main_joinroom; an existing session is left untouched.
        if(enable) {
            TalleViaObject room = roomMap.get(roomID);
            if(room == null) {
                TalleViaObject talleViaObject = new TalleViaObject();
                talleViaObject.setCallback(new TalleViaObject.Callback() {
                    @Override
                    public void connectionError() {
                        Log.e("sinboss", "connection Error");
                    }

                    @Override
                    public void disconnected() {
                        Log.e("sinboss", "disconnected");
                    }

                    @Override
                    public void connected() {
                        Log.e("sinboss", "connected");
                        manageMicAndSpeaker();
                    }

                    @Override
                    public void connecting() {
                        Log.e("sinboss", "connecting");
                    }
                });
                talleViaObject.joinSession(roomID);
                roomMap.put(roomID, talleViaObject);
            }
        } else {
            TalleViaObject room = roomMap.get(roomID);
            if(room != null)
                room.leaveSession();
            // Removal runs whether or not a session was found; removing a missing key changes
            // nothing.
            roomMap.remove(roomID);
        }
        return true;
    }
}
