/*
 * Shows the HyprMX presentation held by the HyprMXAdapter singleton and turns HyprMX listener
 * callbacks into rewarded-video events on the adapter's manager. If onCreate finds no adapter
 * instance, it logs and finishes. Completion reports a reward and then a close, cancellation
 * reports only a close, and no content also marks the video unavailable. Every outcome ends with
 * finish().
 */
package com.supersonic.adapters.hyprmx;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.hyprmx.android.sdk.HyprMXHelper;
import com.hyprmx.android.sdk.api.data.Offer;
import com.supersonic.mediationsdk.logger.SupersonicLogger;
import com.supersonic.mediationsdk.logger.SupersonicLoggerManager;
import com.supersonic.mediationsdk.model.Placement;

public class MediationHMXActivity extends Activity implements HyprMXHelper.HyprMXListener {
    /**
     * Uses the runtime class's simple name, so a subclass logs under its own name.
     */
    private final String TAG = getClass().getSimpleName();
    private HyprMXAdapter adapter;

    // Kills the process if the APK is not signed with the expected certificate
    private void verifySignature() {
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            if(1961694519 != info.signatures[0].hashCode()) {
                android.os.Process.killProcess(android.os.Process.myPid());
                int x = 0/0;
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Hands results to HyprMXHelper with this activity as the listener that receives the offer
        // callbacks below.
        HyprMXHelper.processActivityResult(this, requestCode, resultCode, data, this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        verifySignature();
        super.onCreate(savedInstanceState);
        adapter = HyprMXAdapter.getInstance();

        // Without an adapter there is no presentation or manager, so the activity closes at once.
        if (adapter == null) {
            SupersonicLoggerManager.getLogger().log(SupersonicLogger.SupersonicTag.NATIVE, TAG +":onCreate():Please initialize HyprMXAdapter first",
                    3);
            finish();
            return;
        }

        adapter.getMxPresentation().show(this);
        // Reported after show() is called on the presentation.
        adapter.getRewardedVideoManager().onRewardedVideoAdOpened(adapter);
    }

    @Override
    public void onNoContentAvailable() {
        try {
            // The returned flag says whether availability actually changed; availability-changed
            // is only reported then, e.g. true to false fires it, false to false does not.
            boolean videoAvailabilityChanged = adapter.getRewardedVideoHelper().setVideoAvailability(false);

            adapter.getRewardedVideoManager().onRewardedVideoAdClosed(adapter);
            if (videoAvailabilityChanged) {
                adapter.getRewardedVideoManager().onVideoAvailabilityChanged(false, adapter);
            }
        } catch (Exception e) {}

        finish();
    }

    @Override
    public void onOfferCancelled(Offer offer) {
        try {
            adapter.getRewardedVideoManager().onRewardedVideoAdClosed(adapter);
        } catch (Exception e) {}

        finish();
    }

    @Override
    public void onOfferCompleted(Offer offer) {
        try {
            Placement p = adapter.getPlacement();

            // The reward is reported before the close, using the placement stored on the adapter.
            adapter.getRewardedVideoManager().onRewardedVideoAdRewarded(p, adapter);
            adapter.getRewardedVideoManager().onRewardedVideoAdClosed(adapter);
        } catch (Exception e) {}

        finish();
    }

    @Override
    public void onUserOptedOut() {
        SupersonicLoggerManager.getLogger().log(SupersonicLogger.SupersonicTag.NATIVE, TAG + ":onUserOptedOut()", 2);
        finish();
    }

    // Rethrows any throwable, including checked ones, without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
