// Stand-in for Firebase Performance's AppStartTrace: records when the launcher activity is
// created, started and resumed.
package com.google.firebase.perf.metrics;

import android.os.SystemClock;
import android.util.Log;

public class AppStartTrace {
    private static void record(String stage, String activity) {
        Log.d("AppStartTrace", activity + " " + stage + " at " + SystemClock.elapsedRealtime() + " ms");
    }

    public static void setLauncherActivityOnCreateTime(String activity) {
        record("onCreate", activity);
    }

    public static void setLauncherActivityOnStartTime(String activity) {
        record("onStart", activity);
    }

    public static void setLauncherActivityOnResumeTime(String activity) {
        record("onResume", activity);
    }
}
