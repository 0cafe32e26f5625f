// Stand-in for the Supersonic mediation SDK's RewardedVideoHelper: keeps whether a video is
// available.
package com.supersonic.mediationsdk.utils;

public class RewardedVideoHelper {
    private boolean videoAvailable;

    // Returns whether the availability changed.
    public synchronized boolean setVideoAvailability(boolean available) {
        boolean changed = videoAvailable != available;
        videoAvailable = available;
        return changed;
    }
}
