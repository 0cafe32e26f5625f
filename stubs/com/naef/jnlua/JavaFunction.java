// Stand-in for JNLua's JavaFunction: a Java function that Lua can call.
package com.naef.jnlua;

public interface JavaFunction {
    // Reads its arguments from the Lua stack and returns how many results it pushed.
    int invoke(LuaState L);
}
