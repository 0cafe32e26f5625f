// Stand-in for Firebase Remote Config. Its server is the key=value properties file that the
// setting remote.config names, read at each fetch.
package com.google.firebase.remoteconfig;

import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class FirebaseRemoteConfig {
    public static final int VALUE_SOURCE_STATIC = 0;
    public static final int VALUE_SOURCE_REMOTE = 2;
    public static final int LAST_FETCH_STATUS_SUCCESS = -1;
    public static final int LAST_FETCH_STATUS_NO_FETCH_YET = 0;
    public static final int LAST_FETCH_STATUS_FAILURE = 1;
    public static final int LAST_FETCH_STATUS_THROTTLED = 2;

    private static final FirebaseRemoteConfig instance = new FirebaseRemoteConfig();
    private Properties fetched;
    private Properties active = new Properties();
    private int lastFetchStatus = LAST_FETCH_STATUS_NO_FETCH_YET;

    public static FirebaseRemoteConfig getInstance() {
        return instance;
    }

    /**
     * The cache expiration is ignored and the file is read at once, unlike Firebase, which answers
     * a fetch within that many seconds from cache and can throttle it.
     */
    public synchronized Task<Void> fetch(long cacheExpirationSeconds) {
        Properties values = new Properties();
        try (InputStream in = new FileInputStream(String.valueOf(System.getProperty("remote.config")))) {
            values.load(in);
        } catch (IOException e) {
            lastFetchStatus = LAST_FETCH_STATUS_FAILURE;
            return Tasks.forException(e);
        }
        fetched = values;
        lastFetchStatus = LAST_FETCH_STATUS_SUCCESS;
        return Tasks.forResult(null);
    }

    // Makes the last fetched values active; false when there are none.
    public synchronized boolean activateFetched() {
        if (fetched == null) {
            return false;
        }
        active = fetched;
        fetched = null;
        return true;
    }

    public synchronized FirebaseRemoteConfigValue getValue(String key) {
        String value = active.getProperty(key);
        return value == null ? new FirebaseRemoteConfigValue("", VALUE_SOURCE_STATIC)
                : new FirebaseRemoteConfigValue(value, VALUE_SOURCE_REMOTE);
    }

    public FirebaseRemoteConfigInfo getInfo() {
        return () -> lastFetchStatus;
    }

    public void setConfigSettings(FirebaseRemoteConfigSettings settings) {
        // This only logs; Firebase keeps the settings.
        Log.i("FirebaseRemoteConfig", "developer mode " + (settings.developerModeEnabled ? "on" : "off"));
    }
}
