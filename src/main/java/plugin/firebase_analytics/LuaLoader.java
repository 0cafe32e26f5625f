/*
 * Corona Lua plugin for Firebase Analytics. require() registers init, logEvent, setUserProperty,
 * setUserId and getInstanceId under the module name. logEvent, setUserProperty and setUserId use
 * the analytics instance stored by init, so init must be called first. getInstanceId works without
 * it.
 */
package plugin.firebase_analytics;

import android.os.Bundle;

import com.ansca.corona.CoronaEnvironment;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.iid.FirebaseInstanceId;
import com.naef.jnlua.JavaFunction;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;

@SuppressWarnings("WeakerAccess")
public class LuaLoader implements JavaFunction {
	private FirebaseAnalytics analytics;

	/**
	 * Walks the Lua table at the given absolute index: numbers become doubles, strings stay
	 * strings, and booleans become "true" or "false". For example {level=3, win=true} gives
	 * level=3.0 and win="true". Any other value type throws, and a nil or absent argument gives an
	 * empty bundle.
	 */
	@SuppressWarnings("rawtypes") private Bundle bundleFromTable(LuaState L, int index) {
		Bundle bundle = new Bundle();
		if (!L.isNoneOrNil(index)) {
			// A nil key starts the traversal that next() continues.
			L.pushNil();
			while (L.next(index)) {
				switch (L.type(-1)) {
					case NUMBER:
						bundle.putDouble(L.checkString(-2), L.checkNumber(-1));
						break;
					case STRING:
						bundle.putString(L.checkString(-2), L.checkString(-1));
						break;
					case BOOLEAN:
						bundle.putString(L.checkString(-2), L.checkBoolean(-1) ? "true" : "false");
						break;
					default:
						throw new UnsupportedOperationException("FirebaseAnalytics.bundleFromTable: Values must be boolean, string or number");
				}
				// Pops only the value, leaving the key on top for the next call to next().
				L.pop(1);
			}
		}
		return bundle;
	}

	public LuaLoader() {}

	/** Called when this plugin is being loaded via the Lua require() function. */
	@Override
	public int invoke(LuaState L) {
		// Registers the functions in a table named by require's argument and leaves that table on
		// the stack as the single return value.
		L.register(L.toString(1), new NamedJavaFunction[]{
				new initFunction(),
				new logEventFunction(),
				new setUserPropertyFunction(),
				new setUserIdFunction(),
				new getInstanceIdFunction()
		});

		// Return the plugin's module from the require("plugin.library.name") call
		return 1;
	}

	private class initFunction implements NamedJavaFunction {

		@Override
		public String getName() {
			return "init";
		}

		@Override
		public int invoke(LuaState L) {
			// Uses the current Corona activity as context and stores the instance for the other
			// functions.
			analytics = FirebaseAnalytics.getInstance(CoronaEnvironment.getCoronaActivity());
			L.pushBoolean(true);
			return 1;
		}
	}

	private class logEventFunction implements NamedJavaFunction {

		@Override
		public String getName() {
			return "logEvent";
		}

		@Override
		public int invoke(LuaState L) {
			String event = L.checkString(1);
			analytics.logEvent(event, bundleFromTable(L, 2));
			return 0;
		}
	}

	private class setUserPropertyFunction implements NamedJavaFunction {

		@Override
		public String getName() {
			return "setUserProperty";
		}

		@Override
		public int invoke(LuaState L) {
			String name = L.checkString(1);
			// A nil second argument passes null, which removes the property in Firebase Analytics.
			String value = !L.isNil(2) ? L.checkString(2) : null;
			analytics.setUserProperty(name, value);
			return 0;
		}
	}

	private class setUserIdFunction implements NamedJavaFunction {

		@Override
		public String getName() {
			return "setUserId";
		}

		@Override
		public int invoke(LuaState L) {
			String id = L.checkString(1);
			analytics.setUserId(id);
			return 0;
		}
	}

	private class getInstanceIdFunction implements NamedJavaFunction {

		@Override
		public String getName() {
			return "getInstanceId";
		}

		@Override
		public int invoke(LuaState L) {
			// Pushes the instance ID string, or nil if either the instance or its ID is null.
			FirebaseInstanceId instId = FirebaseInstanceId.getInstance();
			if (instId != null) {
				String id = instId.getId();
				if (id != null) {
					L.pushString(id);
					return 1;
				}
			}
			L.pushNil();
			return 1;
		}
	}
}
