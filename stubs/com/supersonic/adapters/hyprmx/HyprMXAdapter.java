// Stand-in for the Supersonic mediation SDK's HyprMX adapter. The SDK starts it; until then
// getInstance() is null.
package com.supersonic.adapters.hyprmx;

import com.hyprmx.android.sdk.HyprMXPresentation;
import com.supersonic.mediationsdk.model.Placement;
import com.supersonic.mediationsdk.sdk.RewardedVideoManager;
import com.supersonic.mediationsdk.utils.RewardedVideoHelper;

public class HyprMXAdapter {
    private static HyprMXAdapter instance;
    private final HyprMXPresentation mxPresentation = new HyprMXPresentation();
    private final RewardedVideoManager rewardedVideoManager = new RewardedVideoManager();
    private final RewardedVideoHelper rewardedVideoHelper = new RewardedVideoHelper();
    private final Placement placement;

    private HyprMXAdapter(Placement placement) {
        this.placement = placement;
        // A started adapter has an offer ready.
        rewardedVideoHelper.setVideoAvailability(true);
    }

    public static HyprMXAdapter startAdapter(Placement placement) {
        instance = new HyprMXAdapter(placement);
        return instance;
    }

    public static HyprMXAdapter getInstance() {
        return instance;
    }

    public HyprMXPresentation getMxPresentation() {
        return mxPresentation;
    }

    public RewardedVideoManager getRewardedVideoManager() {
        return rewardedVideoManager;
    }

    public RewardedVideoHelper getRewardedVideoHelper() {
        return rewardedVideoHelper;
    }

    public Placement getPlacement() {
        return placement;
    }

    @Override
    public String toString() {
        return "HyprMX";
    }
}
