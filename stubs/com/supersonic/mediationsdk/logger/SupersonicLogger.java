// Stand-in for the Supersonic mediation SDK's logger: writes to the Android log under the tag's
// name, level 0 (debug) to 3 (error).
package com.supersonic.mediationsdk.logger;

import android.util.Log;

public class SupersonicLogger {
    public enum SupersonicTag {
        NATIVE, ADAPTER_CALLBACK
    }

    public void log(SupersonicTag tag, String message, int level) {
        Log.println(Math.min(Log.DEBUG + level, Log.ERROR), tag.name(), message);
    }
}
