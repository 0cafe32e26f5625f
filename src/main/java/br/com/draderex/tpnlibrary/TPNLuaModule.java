package br.com.draderex.tpnlibrary;

import com.naef.jnlua.LuaState;

/**
 * A native Lua module. The app lists its modules by class name in res/raw/native_modules; each
 * needs a public no-argument constructor.
 */
public interface TPNLuaModule {
	// The name the module registers under.
	String getModuleName();

	// Registers the module's functions in the Lua state under the given name.
	void registerModule(String name, LuaState luaState);
}
