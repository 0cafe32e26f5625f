// Stand-in for the Corona engine's CoronaActivity: creates the Lua runtime with the global Runtime
// object and `require` of plugin.X.LuaLoader classes, tells the runtime listeners of its life and
// runs the game's Lua file named by the setting corona.main.
package com.ansca.corona;

import android.app.Activity;
import android.os.Bundle;

import com.naef.jnlua.JavaFunction;
import com.naef.jnlua.LuaState;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.function.Consumer;

public class CoronaActivity extends Activity {
    private static final String RUNTIME_LUA = """
            local listeners = {}
            Runtime = {}
            function Runtime:addEventListener(name, listener)
              listeners[name] = listeners[name] or {}
              table.insert(listeners[name], listener)
            end
            function Runtime:dispatchEvent(event)
              local handled = false
              for _, listener in ipairs(listeners[event.name] or {}) do
                if type(listener) == 'table' then
                  handled = listener[event.name](listener, event) or handled
                else
                  handled = listener(event) or handled
                end
              end
              return handled
            end
            table.insert(package.searchers, ...)
            """;

    // The searcher that `require` asks last: plugin.X loads from the Java class plugin.X.LuaLoader.
    private static final JavaFunction PLUGIN_SEARCHER = L -> {
        String name = L.checkString(1);
        try {
            L.pushJavaFunction((JavaFunction) Class.forName(name + ".LuaLoader").getConstructor().newInstance());
        } catch (ReflectiveOperationException | ClassCastException e) {
            L.pushString("\n\tno class '" + name + ".LuaLoader'");
        }
        return 1;
    };

    private CoronaRuntime runtime;

    private void fire(Consumer<CoronaRuntimeListener> event) {
        for (CoronaRuntimeListener listener : new ArrayList<>(CoronaEnvironment.listeners)) {
            event.accept(listener);
        }
    }

    public CoronaRuntimeTaskDispatcher getRuntimeTaskDispatcher() {
        return new CoronaRuntimeTaskDispatcher(runtime);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CoronaEnvironment.applicationContext = getApplicationContext();
        CoronaEnvironment.coronaActivity = this;
        LuaState L = new LuaState();
        L.load(RUNTIME_LUA, "=runtime");
        L.pushJavaFunction(PLUGIN_SEARCHER);
        L.call(1, 0);
        runtime = new CoronaRuntime(L);
        fire(listener -> listener.onLoaded(runtime));
        // The Lua file comes from the system property corona.main, and nothing runs when it is
        // unset; the real engine always runs the app's main.lua.
        String main = System.getProperty("corona.main");
        if (main != null) {
            try {
                L.load(new String(Files.readAllBytes(Paths.get(main)), StandardCharsets.UTF_8), "@" + main);
            } catch (IOException e) {
                throw new IllegalStateException("Cannot read " + main, e);
            }
            L.call(0, 0);
        }
        fire(listener -> listener.onStarted(runtime));
    }

    @Override
    protected void onResume() {
        super.onResume();
        fire(listener -> listener.onResumed(runtime));
    }

    @Override
    protected void onPause() {
        fire(listener -> listener.onSuspended(runtime));
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        fire(listener -> listener.onExiting(runtime));
        if (CoronaEnvironment.coronaActivity == this) {
            CoronaEnvironment.coronaActivity = null;
        }
        super.onDestroy();
    }
}
