// Stand-in for the Corona engine's CoronaEnvironment: the runtime listeners and the current
// Corona activity.
package com.ansca.corona;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class CoronaEnvironment {
    static final List<CoronaRuntimeListener> listeners = new ArrayList<>();
    static CoronaActivity coronaActivity;
    static Context applicationContext;

    public static void addRuntimeListener(CoronaRuntimeListener listener) {
        listeners.add(listener);
    }

    public static Context getApplicationContext() {
        return applicationContext;
    }

    public static CoronaActivity getCoronaActivity() {
        return coronaActivity;
    }
}
