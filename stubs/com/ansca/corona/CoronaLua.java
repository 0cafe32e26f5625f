// Stand-in for the Corona engine's CoronaLua: Lua events for the global Runtime object.
package com.ansca.corona;

import com.naef.jnlua.LuaState;

public class CoronaLua {
    // Pushes an event table whose name field is the given name.
    public static void newEvent(LuaState L, String eventName) {
        L.newTable();
        L.pushString(eventName);
        L.setField(-2, "name");
    }

    // Pops the event on top of the stack, dispatches it to the Runtime listeners and pushes
    // nResults of their results.
    public static void dispatchRuntimeEvent(LuaState L, int nResults) {
        L.load("return Runtime:dispatchEvent(...)", "=dispatchRuntimeEvent");
        L.insert(-2);
        L.call(1, nResults);
    }
}
