/*
 * Sets up the process for a Corona app: it checks the signing certificate, installs MultiDex,
 * registers a runtime listener and, if the class is present, initializes plugin.parse.LuaLoader by
 * reflection. When the runtime loads, the listener gives TPNTaskDispatcher a dispatcher for that
 * runtime. It then builds one TPNLuaModule per class name in the raw JSON resource
 * "native_modules" and registers each into the Lua state. The waitForSuspend flag links the
 * callbacks: start and resume set it, suspend clears it, and onExiting waits until it is cleared.
 */
package br.com.draderex.tpnlibrary;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.support.multidex.MultiDex;
import android.util.JsonReader;
import android.util.Log;

import com.ansca.corona.CoronaEnvironment;
import com.ansca.corona.CoronaRuntime;
import com.ansca.corona.CoronaRuntimeListener;
import com.ansca.corona.CoronaRuntimeTask;
import com.ansca.corona.CoronaRuntimeTaskDispatcher;
import com.naef.jnlua.LuaState;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

public class CoronaApplication extends Application {
	/**
	 * Receives the runtime lifecycle callbacks and keeps waitForSuspend in step with them.
	 */
	private class CoronaRuntimeEventHandler implements CoronaRuntimeListener {
		@Override
		public void onExiting(CoronaRuntime runtime) {
			// Polls every 10 ms, so exiting after a start or resume with no later suspend keeps
			// this thread waiting.
			try {// wait until the runtime has been suspended before exiting
				while(waitForSuspend) {
					Thread.sleep(10);
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onLoaded(CoronaRuntime runtime) {
			// The static dispatchTask and runOnUiThread forward to TPNTaskDispatcher, so this
			// gives them a dispatcher for the runtime that has just loaded.
			TPNTaskDispatcher.setCoronaRuntimeTaskDispatcher(new CoronaRuntimeTaskDispatcher(runtime));

			// Get the Lua state.
			LuaState luaState = runtime.getLuaState();

			// The module list is rebuilt and replaced on every load, so each runtime gets fresh
			// instances.
			luaModules = createLuaModulesList();

			for (TPNLuaModule module:luaModules) {
				// Each module is registered under the name it reports itself.
				module.registerModule(module.getModuleName(), luaState);
			}
		}

		@Override
		public void onResumed(CoronaRuntime runtime) {
			waitForSuspend = true;
		}

		@Override
		public void onStarted(CoronaRuntime runtime) {
			waitForSuspend = true;
		}

		@Override
		public void onSuspended(CoronaRuntime runtime) {
			waitForSuspend = false;
		}
	}

	// Your native code can use these static methods to
	// execute tasks on the Corona Lua interpreter thread.
	public static void dispatchTask(CoronaRuntimeTask task) {
		TPNTaskDispatcher.dispatchTask(task);
	}

	public static void runOnUiThread(Runnable run) {
		TPNTaskDispatcher.runOnUiThread(run);
	}

	private List<TPNLuaModule> luaModules;
	/**
	 * True between a start or resume and the next suspend; onExiting keeps waiting while it is
	 * true.
	 */
	private boolean waitForSuspend;

	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// MultiDex must be installed here, before onCreate, so that classes in secondary dex files
		// can load.
		MultiDex.install(this);
	}

	// Kills the process if the APK is not signed with the expected certificate
	private void verifySignature() {
		try {
			PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			// Only the first signature's hashCode is compared with the fixed constant; on a
			// mismatch the process is killed.
			if(1961694519 != info.signatures[0].hashCode()) {
				android.os.Process.killProcess(android.os.Process.myPid());
				int x = 0/0;
			}
		} catch (Throwable t) {
			// Any failure during the lookup is rethrown unchecked, so onCreate stops instead of
			// going on.
			throw sneakyThrow(t);
		}
	}

	// Create list of Modules instances
	public List<TPNLuaModule> createLuaModulesList() {
		ArrayList<String> classNames = new ArrayList<String>();

		try {
			// Expects a UTF-8 JSON array of fully qualified class names, for example
			// ["a.b.ModA","a.b.ModB"].
			JsonReader reader = new JsonReader(new InputStreamReader(getResources().openRawResource(getResources().getIdentifier("native_modules", "raw", getPackageName())), "UTF-8"));

			try {
				reader.beginArray();
				while (reader.hasNext()) {
					String className = reader.nextString();
					classNames.add(className);
				}
				reader.endArray();
			} finally {
				// Closing in finally releases the stream even when parsing throws.
				reader.close();
			}
		} catch (UnsupportedEncodingException e) {
			Log.d("Corona", e.toString());
		} catch (IOException e) {
			// Read errors are only logged, so any names read before the failure are still used.
			Log.d("Corona", e.toString());
		}
		Log.d("Corona", "classNames: " + classNames);

		List<TPNLuaModule> luaModules = new ArrayList<TPNLuaModule>();

		for (String className : classNames) {
			try {
				// Each class needs an accessible no-argument constructor and must extend
				// TPNLuaModule. Failures are logged and skipped, so three names with one bad class
				// give two modules.
				luaModules.add(Class.forName(className).asSubclass(TPNLuaModule.class).newInstance());
			} catch (ClassNotFoundException e) {
				Log.d("Corona", "ClassNotFoundException : " + e);
			} catch (ClassCastException e) {
				Log.d("Corona", "ClassCastException : " + e);
			} catch (InstantiationException e) {
				Log.d("Corona", "InstantiationException : " + e);
			} catch (IllegalAccessException e) {
				Log.d("Corona", "IllegalAccessException : " + e);
			}
		}
		return luaModules;
	}

    @Override
    public void onCreate() {
    	// Runs before super.onCreate, so a failed check stops startup before the listener or
    	// plugin is set up.
    	verifySignature();		
		// Add listener so we know when Corona has loaded.
		super.onCreate();
		CoronaEnvironment.addRuntimeListener(new CoronaRuntimeEventHandler());



		try {
			// Calls the static initialize(Context) with a null receiver; if the class is absent,
			// nothing happens.
			Class.forName("plugin.parse.LuaLoader").getMethod("initialize", Context.class).invoke(null,this);
		} catch (ClassNotFoundException e) {
		    // Plugin not present, ignore.
		} catch (NoSuchMethodException e) {
		    Log.d("Corona", "Method initialize(Context) not found in plugin.parse.LuaLoader: " + e);
		} catch (IllegalAccessException e) {
		    Log.d("Corona", "IllegalAccessException during plugin.parse.LuaLoader.initialize: " + e);
		} catch (InvocationTargetException e) {
		    Log.d("Corona", "Invocation Exception during plugin.parse.LuaLoader.initialize: " + e.getTargetException());
		}
	}

	// Rethrows any throwable, including checked ones, without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast to T is erased, so any throwable, including checked ones, passes through
		// unwrapped. The return type lets callers write "throw sneakyThrow(t)" so the compiler
		// sees the branch end.
		throw (T) thrown;
	}
}
