/*
 * Exposes Firebase Remote Config to Lua as a library of functions registered under the name the
 * loader receives. init stores the FirebaseRemoteConfig instance in the remoteConfig field, which
 * fetch, activateFetched and the three getters read, so init must be called first. fetch completes
 * asynchronously; its result goes back to the Corona runtime through the task dispatcher, which
 * then calls the Lua callback kept in the registry. The three getters share one helper that yields
 * nil for keys that have no fetched or default value.
 */
package plugin.firebase_remote_config;

import com.ansca.corona.CoronaRuntime;
import com.ansca.corona.CoronaRuntimeTask;
import com.ansca.corona.CoronaRuntimeTaskDispatcher;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigValue;
import com.naef.jnlua.JavaFunction;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;

/**
 * Corona Firebase Remote Config plugin's entry point.
 */
@SuppressWarnings("unused")
public class LuaLoader implements JavaFunction {
    /**
     * Built from the loader's Lua state in invoke; used to run fetch results on the Corona runtime
     * instead of inside the Firebase completion listener.
     */
    private CoronaRuntimeTaskDispatcher taskDispatcher;
    /**
     * Null until init runs; every registered function except init and setDeveloperMode
     * dereferences it.
     */
    private FirebaseRemoteConfig remoteConfig;

    /**
     * Reads the key from Lua argument 1 (checkString raises a Lua error if it is missing or not a
     * string). For a static-source value it pushes nil itself and returns null, so callers push
     * only on non-null and always leave exactly one result for their return 1.
     */
    private FirebaseRemoteConfigValue getValueOrPushNil(LuaState L) {
        String key = L.checkString(1);

        FirebaseRemoteConfigValue result = remoteConfig.getValue(key);
        if (result.getSource() == FirebaseRemoteConfig.VALUE_SOURCE_STATIC) {
            L.pushNil();
            result = null;
        }
        return result;
    }

    /**
     * Corona plugin's entry point
     *
     * @param L Lua state to use
     * @return number of return values (result table)
     */
    @Override
    public int invoke(LuaState L) {
        // plugin name, turned into table name
        final String libName = L.toString(1);
        taskDispatcher = new CoronaRuntimeTaskDispatcher(L); // create the callback->Lua dispatcher

        // Register the plugin
        L.register(libName, new NamedJavaFunction[]{
                new initFunction(),
                new setDeveloperModeFunction(),
                new fetchFunction(),
                new activateFetchedFunction(),
                new getBooleanFunction(),
                new getNumberFunction(),
                new getStringFunction()
        });

        // Returns the library table that register leaves on the stack.
        return 1;
    }

    private class getStringFunction implements NamedJavaFunction {
        @Override
        public String getName() {
            return "getString";
        }

        @Override
        public int invoke(LuaState L) {
            FirebaseRemoteConfigValue value = getValueOrPushNil(L);
            if (value != null) {
                L.pushString(value.asString());
            }
            return 1;
        }
    }

    private class getNumberFunction implements NamedJavaFunction {
        @Override
        public String getName() {
            return "getNumber";
        }

        @Override
        public int invoke(LuaState L) {
            FirebaseRemoteConfigValue value = getValueOrPushNil(L);
            if (value != null) {
                // asDouble throws IllegalArgumentException when the stored value cannot be read as
                // a number.
                L.pushNumber(value.asDouble());
            }
            return 1;
        }
    }

    private class getBooleanFunction implements NamedJavaFunction {
        @Override
        public String getName() {
            return "getBoolean";
        }

        @Override
        public int invoke(LuaState L) {
            FirebaseRemoteConfigValue value = getValueOrPushNil(L);
            if (value != null) {
                L.pushBoolean(value.asBoolean());
            }
            return 1;
        }
    }

    private class activateFetchedFunction implements NamedJavaFunction {
        @Override
        public String getName() {
            return "activateFetched";
        }

        @Override
        public int invoke(LuaState L) {
            // True only if a fetched config existed and was activated by this call; false if none
            // was fetched or it was already active.
            L.pushBoolean(remoteConfig.activateFetched());
            return 1;
        }
    }

    private class fetchFunction implements NamedJavaFunction {
        @Override
        public String getName() {
            return "fetch";
        }

        @Override
        public int invoke(LuaState L) {
            // Leaves only the first argument on the stack so ref pops exactly the callback; with
            // no argument, setTop pads with nil, ref yields a negative reference, and
            // FetchCallbackTask then skips the call.
            L.setTop(1);
            final int fetchCallback = L.ref(LuaState.REGISTRYINDEX);
            // Cache expiration 0 treats any cached config as stale, so each call asks for a
            // network fetch.
            remoteConfig.fetch(0).addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(Task<Void> task) {
                    // Only the reference and the success flag cross threads; the Lua function is
                    // looked up later on the runtime's thread.
                    taskDispatcher.send(new FetchCallbackTask(fetchCallback, task.isSuccessful()));
                }
            });
            return 0;
        }
    }

    private final class FetchCallbackTask implements CoronaRuntimeTask {
        private final int callback;
        private final boolean status;

        FetchCallbackTask(int callback, boolean status) {
            this.callback = callback;
            this.status = status;
        }

        @Override
        public void executeUsing(CoronaRuntime runtime) {
            if (callback >= 0) {
                LuaState L = runtime.getLuaState();
                // The function is fetched and its reference freed before the call, so the registry
                // slot is released even if the callback raises an error.
                L.rawGet(LuaState.REGISTRYINDEX, callback);
                L.unref(LuaState.REGISTRYINDEX, callback);

                L.pushBoolean(status);
                // Passes the success flag as the callback's single argument and discards any
                // return values.
                L.call(1, 0);
            }
        }
    }

    private class setDeveloperModeFunction implements NamedJavaFunction {
        @Override
        public String getName() {
            return "setDeveloperMode";
        }

        @Override
        public int invoke(LuaState L) {
            // Uses its own getInstance result, not the field, so it works before init.
            FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
            FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                    .setDeveloperModeEnabled(true)
                    .build();
            remoteConfig.setConfigSettings(configSettings);
            return 0;
        }
    }

    private class initFunction implements NamedJavaFunction {
        @Override
        public String getName() {
            return "init";
        }

        @Override
        public int invoke(LuaState L) {
            remoteConfig = FirebaseRemoteConfig.getInstance();
            int status = remoteConfig.getInfo().getLastFetchStatus();
            // push 'true' to Lua if the last fetch was throttled or succeeded
            L.pushBoolean(status == FirebaseRemoteConfig.LAST_FETCH_STATUS_THROTTLED
                    || status == FirebaseRemoteConfig.LAST_FETCH_STATUS_SUCCESS);
            return 1;
        }
    }
}
