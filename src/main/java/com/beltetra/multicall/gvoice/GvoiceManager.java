package com.beltetra.multicall.gvoice;

import android.app.Activity;

import com.beltetra.multicall.global.GLOBAL;
import com.tencent.gcloud.voice.GCloudVoiceEngine;

/**
 * Holds the one GVoice engine: initGvoice registers the app with it, using this phone's number
 * as the player id, and starts it.
 */
public class GvoiceManager {
    private static final String APP_ID = "multicall";
    private static final String APP_KEY = "multicall";
    private static final GvoiceManager instance = new GvoiceManager();

    public static GvoiceManager getInstance() {
        return instance;
    }

    public GCloudVoiceEngine getVoiceEngine() {
        return GCloudVoiceEngine.getInstance();
    }

    public int initGvoice(Activity activity) {
        GCloudVoiceEngine engine = getVoiceEngine();
        int ret = engine.SetAppInfo(APP_ID, APP_KEY, GLOBAL.PHONE_NUMBER);
        if (ret != 0) return ret;
        return engine.Init();
    }
}
