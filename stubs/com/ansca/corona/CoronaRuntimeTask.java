// Stand-in for the Corona engine's CoronaRuntimeTask: work to run on the runtime's Lua side.
package com.ansca.corona;

public interface CoronaRuntimeTask {
    void executeUsing(CoronaRuntime runtime);
}
