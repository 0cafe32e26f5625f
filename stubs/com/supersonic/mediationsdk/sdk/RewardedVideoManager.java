// Stand-in for the Supersonic mediation SDK's rewarded-video manager: reports each adapter event
// through the SDK's logger.
package com.supersonic.mediationsdk.sdk;

import com.supersonic.mediationsdk.logger.SupersonicLogger.SupersonicTag;
import com.supersonic.mediationsdk.logger.SupersonicLoggerManager;
import com.supersonic.mediationsdk.model.Placement;

/**
 * Only logs each event, while the real manager also passes it on to the app's rewarded-video
 * listener.
 */
public class RewardedVideoManager {
    private void report(Object adapter, String event) {
        SupersonicLoggerManager.getLogger().log(SupersonicTag.ADAPTER_CALLBACK, adapter + ":" + event, 1);
    }

    public void onRewardedVideoAdOpened(Object adapter) {
        report(adapter, "onRewardedVideoAdOpened()");
    }

    public void onRewardedVideoAdClosed(Object adapter) {
        report(adapter, "onRewardedVideoAdClosed()");
    }

    public void onRewardedVideoAdRewarded(Placement placement, Object adapter) {
        report(adapter, "onRewardedVideoAdRewarded(" + placement + ")");
    }

    public void onVideoAvailabilityChanged(boolean available, Object adapter) {
        report(adapter, "onVideoAvailabilityChanged(" + available + ")");
    }
}
