package plugin.firebase_messaging;

import android.content.Context;
import android.content.Intent;

import com.ansca.corona.CoronaEnvironment;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.naef.jnlua.JavaFunction;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;

/**
 * Lua plugin whose init starts Firebase token registration in the background.
 */
public class LuaLoader implements JavaFunction {
	/**
	 * Returns true if successful Google Play Services APK is available
	 *
	 * @return returns TRUE if OK
	 */
	private boolean checkPlayServices() {
		GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
		Context context = CoronaEnvironment.getApplicationContext();

		int resultCode = apiAvailability.isGooglePlayServicesAvailable(context);

		// Any status other than SUCCESS counts as unavailable, including ones the user could
		// resolve.
		return (resultCode == ConnectionResult.SUCCESS);
	}

	/**
	 * Starts IntentService to handle refreshing the token
	 *
	 */
	private void startRegistrationIntentService() {
		// Check device for Play Services APK. If check succeeds, proceed with
		// token registration.
		if (checkPlayServices()) {
			Context context = CoronaEnvironment.getApplicationContext();
			Intent intent = new Intent(context, RegistrationIntentService.class);
			context.startService(intent);
		}
	}


	public LuaLoader() {
	}

	@Override
	public int invoke(LuaState L) {
		L.register(L.toString(1), new NamedJavaFunction[]{new initFunction()});
		return 1;
	}

	private class initFunction implements NamedJavaFunction {

		@Override
		public String getName() {
			return "init";
		}

		@Override
		public int invoke(LuaState L) {
			// Returns true even when Play Services is missing and no service was started.
			startRegistrationIntentService();

			L.pushBoolean(true);

			return 1;
		}

	}
}
