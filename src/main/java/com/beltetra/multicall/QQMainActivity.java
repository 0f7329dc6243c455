/*
 * Sets up the GVoice engine for real-time, multi-room voice and supplies engine-backed versions of
 * the mic, speaker and room operations declared by MainActivity. onCreate obtains the shared
 * manager, initialises it, points the engine at a UDP server, registers a GvoiceNotify that
 * carries the RealtimeHandler, and then turns on real-time and multi-room modes. Each step's
 * return code is logged, with 0 meaning success, and a failed step does not stop the next one.
 * When a join-room message reaches the handler, it opens the mic and speaker and then calls
 * manageMicAndSpeaker.
 */
package com.beltetra.multicall;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.beltetra.multicall.global.GLOBAL;
import com.beltetra.multicall.global.Utils;
import com.beltetra.multicall.gvoice.GvoiceManager;
import com.beltetra.multicall.gvoice.GvoiceNotify;
import com.tencent.gcloud.voice.GCloudVoiceEngine;

public class QQMainActivity extends MainActivity {

    private Context mCtx; //上下文
    private GvoiceManager mManager; //管理类
    private GCloudVoiceEngine mEngine; //语音引擎
    private GvoiceNotify mNotify;
    private String msgStr; //界面指示性文本
    private Handler mHandler; //消息处理器
    private Intent mIntent;

    /**
     * Timeout value passed to both JoinTeamRoom and QuitRoom.
     */
    private int msTimeOut = 5000; //超时时间
    private int mRole = GLOBAL.AUDIENCE;
    private boolean bServiceBound = false;

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate, so the field is already set while the base-class setup
        // runs.
        mCtx = this;
        super.onCreate(savedInstanceState);

        //获取语音引擎并初始化
        mManager = GvoiceManager.getInstance();
        // All engine setup is inside this check; if no manager is returned, mEngine stays null and
        // only Utils.poll runs.
        if (null != mManager)
        {
            int ret = mManager.initGvoice(this);
            if (0 == ret)
                msgStr = "GVoice 初始化成功!";
            else
                msgStr = "GVoice 初始化遇到错误!" + '\t' + " Error code: " + ret;
            Utils.logI(msgStr);

            //获取语音引擎
            mEngine = mManager.getVoiceEngine();

            //设置语音服务器
            String strServerIp = "udp://"+ "cn.voice.gcloudcs.com:10001";
            // The result is only logged, so a failure to set the server does not stop the notify
            // and mode setup below.
            ret = mEngine.SetServerInfo(strServerIp);
            if (0 == ret)
                msgStr = "香港接入点接入成功!";
            else
                msgStr = "香港接入点接入失败!\n" + " Error code: " + ret;
            Utils.logI(msgStr);

            //注册回调通知对象
            mHandler = new RealtimeHandler();
            mNotify = new GvoiceNotify(mCtx, mHandler);
            mEngine.SetNotify(mNotify);

            //设置语音工作于实时模式
            ret = mEngine.SetMode(0);
            if (0 == ret)
                msgStr = "GVoice已成功设置为实时语音模式!";
            else
                msgStr = "设置GVoice为实时语音模式遇到错误!\n Error code: " + ret;
            Utils.logI(msgStr);

            ret = mEngine.EnableMultiRoom(true);
            if (0 == ret)
                msgStr = "GVoice已成功设置为多房间模式!";
            else
                msgStr = "设置GVoice为多房间模式遇到错误!\n Error code: " + ret;
            Utils.logI(msgStr);
        }

        // Runs whether or not a manager was obtained.
        Utils.poll();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        Log.e("sinboss", "MainActivity 死了");
        super.onDestroy();
    }

    @Override
    protected void openMic()
    {
        // The global mic result is only logged, not returned, so callers of this hook cannot tell
        // whether it worked.
        int ret = mEngine.OpenMic();
        if (0 == ret)
            msgStr = "开麦成功";
        else
            msgStr = "开麦遇到错误" + '\t' + " Error code: " + ret;
        Utils.logI(msgStr);
    }

    @Override
    protected void closeMic()
    {
        // Unlike the room-level switches further down, this mic and speaker group returns nothing;
        // the outcome appears only in the log.
        int ret = mEngine.CloseMic();
        if (0 == ret)
            msgStr = "关麦成功";
        else
            msgStr = "关麦遇到错误" + '\t' + " Error code: " + ret;
        Utils.logI(msgStr);
    }

    @Override
    protected void openSpeaker()
    {
        int ret = mEngine.OpenSpeaker();
        if (0 == ret)
            msgStr = "开扬声器成功";
        else
            msgStr = "开扬声器失败" + '\t' + " Error code: " + ret;
        Utils.logI(msgStr);
    }

    @Override
    protected void closeSpeaker()
    {
        int ret = mEngine.CloseSpeaker();
        if (0 == ret)
            msgStr = "关扬声器成功";
        else
            msgStr = "关扬声器遇到错误" + '\t' + " Error code: " + ret;
        Utils.logI(msgStr);
    }

    @Override
    public boolean main_joinroom(String room)
    {
        // Returns true only when the engine accepted the request with 0; the mic and speaker are
        // opened later, in the handler's MSG_JOIN_ROOM case. On failure the log line records the
        // error code, the room name and the 5000 timeout.
        int ret = mEngine.JoinTeamRoom(room, msTimeOut);
        if (0 == ret)
        {
            msgStr = "JoinTeamRoom " + '\t' + "Room name: " + room + '\t'
                    + "timeout: " + msTimeOut;
            Utils.logI(msgStr);
            return true;
        }
        else
        {
            msgStr = "JoinTeamRoom 遇到错误 " +'\t'
                    + "Error code: " + ret + '\t'
                    + "room name: " + room + '\t'
                    + "timeout: " + msTimeOut;
            Utils.logI(msgStr);
            return false;
        }

    }

    @Override
    public boolean main_leaveroom(String room)
    {
        // As with joining, true means only that the quit request was accepted; the log text says
        // the final result comes later through OnQuitRoom.
        int ret = mEngine.QuitRoom(room, msTimeOut);
        if (0 == ret)
        {
            msgStr = "退房，退房结果通过OnQuitRoom通知";
            Utils.logI(msgStr);
            return true;
        }
        else
        {
            msgStr = "退房遇到错误" + '\t' + " Error code: " + ret;
            Utils.logI(msgStr);
            return false;
        }
    }

    @Override
    protected boolean enableRoomMic(String room, boolean enable)
    {
        // Per-room switch, separate from the global OpenMic; an engine code of 0 becomes true and
        // any other code becomes false.
        if (mEngine.EnableRoomMicrophone(room, enable) == 0)
            return true;
        return false;
    }

    @Override
    protected boolean enableRoomSpeaker(String room, boolean enable)
    {
        // Uses the same 0-to-true mapping as enableRoomMic, applied to the room's speaker.
        if (mEngine.EnableRoomSpeaker(room, enable) == 0)
            return true;
        return false;
    }

    class RealtimeHandler extends Handler
    {
        @Override
        public void handleMessage(Message msg)
        {
            // Messages that match neither GvoiceNotify code are ignored.
            switch(msg.what)
            {
                case GvoiceNotify.MSG_JOIN_ROOM: //加入房间成功
                    Log.e("sinboss", "RealtimeHandler: join room successed");
                    // The global mic and speaker are both opened before manageMicAndSpeaker runs,
                    // so it always acts after they are on.
                    openMic();
                    openSpeaker();
                    manageMicAndSpeaker();
                    break;

                case GvoiceNotify.MSG_QUIT_ROOM: //退出房间成功
                    // A successful quit is only logged; the mic and speaker are left as they are.
                    Log.e("sinboss", "RealtimeHandler: quit room successed");
                    break;
                default:
                    break;
            }
        }
    }
}
