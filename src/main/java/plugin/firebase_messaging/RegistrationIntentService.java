/*
 * Fetches the FirebaseInstanceId token on each intent, on the IntentService worker thread, and
 * sends it to Lua. It arrives as a "notification" event with type "firebaseRegistration" and the
 * token. Nothing is sent if there is no Corona activity or the token is null. Exceptions during
 * the fetch are caught and logged.
 */
package plugin.firebase_messaging;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.ansca.corona.CoronaActivity;
import com.ansca.corona.CoronaEnvironment;
import com.ansca.corona.CoronaLua;
import com.ansca.corona.CoronaRuntime;
import com.ansca.corona.CoronaRuntimeTask;
import com.ansca.corona.CoronaRuntimeTaskDispatcher;
import com.google.firebase.iid.FirebaseInstanceId;
import com.naef.jnlua.LuaState;

public class RegistrationIntentService extends IntentService {

    private static final String TAG = "FirebaseRegIntentServ";

    public RegistrationIntentService() {
        super(TAG);
    }

    private static CoronaRuntimeTaskDispatcher getDispatcher() {
        final CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
        // Null when no Corona activity exists, and then the token is only logged.
        return activity != null ? activity.getRuntimeTaskDispatcher() : null;
    }

    private FirebaseInstanceId getInstanceId() {
        return FirebaseInstanceId.getInstance();
    }

    private void sendRegistrationToken(final String token) {
        Log.i(TAG, "Firebase Registration Token: " + token);
        CoronaRuntimeTaskDispatcher dispatcher = getDispatcher();
        if (dispatcher != null) {
            if (token != null) {
                // The task runs later on the Lua thread and captures the final token.
                dispatcher.send(new CoronaRuntimeTask() {
                    @Override
                    public void executeUsing(CoronaRuntime runtime) {
                        LuaState L = runtime.getLuaState();

                        CoronaLua.newEvent( L, "notification" );

                        L.pushString( "firebaseRegistration" );
                        // The string was pushed on top, so the event table is at -2.
                        L.setField( -2, "type" );

                        L.pushString( token );
                        L.setField( -2, "token" );

                        CoronaLua.dispatchRuntimeEvent(L,0);
                    }
                });
            }
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            FirebaseInstanceId instanceID = getInstanceId();
            // getToken() returns null while no token has been generated yet, and nothing is then
            // dispatched.
            String token = instanceID.getToken();
            sendRegistrationToken(token);
        } catch (Exception e) {
            Log.d(TAG, "Failed to complete token refresh", e);
        }
    }
}
