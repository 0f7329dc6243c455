// Plain stand-in for Bugly's CrashReport (com.tencent.bugly.crashreport), a remote crash-report
// service: it keeps the settings and logs; nothing is sent anywhere.
package com.tencent.bugly.crashreport;

import android.content.Context;
import android.util.Log;

public class CrashReport {
    public static class UserStrategy {
        boolean uploadProcess = true;

        public UserStrategy(Context context) {
        }

        public void setUploadProcess(boolean uploadProcess) {
            this.uploadProcess = uploadProcess;
        }
    }

    public static void initCrashReport(Context context, String appId, boolean debug, UserStrategy strategy) {
        Log.i("CrashReport", "crash reports (not sent) for " + appId + ", upload process " + strategy.uploadProcess);
    }
}
