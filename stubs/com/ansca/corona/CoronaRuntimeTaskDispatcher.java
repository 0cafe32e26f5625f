// Stand-in for the Corona engine's CoronaRuntimeTaskDispatcher: runs tasks with the runtime on
// the main looper, the Lua side of this engine.
package com.ansca.corona;

import android.os.Handler;
import android.os.Looper;

import com.naef.jnlua.LuaState;

public class CoronaRuntimeTaskDispatcher {
    private final CoronaRuntime runtime;

    public CoronaRuntimeTaskDispatcher(CoronaRuntime runtime) {
        this.runtime = runtime;
    }

    public CoronaRuntimeTaskDispatcher(LuaState luaState) {
        this(new CoronaRuntime(luaState));
    }

    public void send(final CoronaRuntimeTask task) {
        new Handler(Looper.getMainLooper()).post(() -> task.executeUsing(runtime));
    }
}
