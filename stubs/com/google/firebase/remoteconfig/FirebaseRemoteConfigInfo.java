// Stand-in for Firebase Remote Config's FirebaseRemoteConfigInfo: the state of the last fetch.
package com.google.firebase.remoteconfig;

public interface FirebaseRemoteConfigInfo {
    int getLastFetchStatus();
}
