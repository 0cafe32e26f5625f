/*
 * Tests how MediationHMXActivity reports the offer screen's result. Its onCreate must throw when
 * the signatures are null or unknown. The result tests therefore call onActivityResult on an
 * activity that was built but not created, holding an adapter started for placement level_end.
 * Each result code is checked by the activity finishing and by the callback lines logged under
 * ADAPTER_CALLBACK, in order; opting out is checked in the NATIVE log instead.
 */
package com.supersonic.adapters.hyprmx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.pm.Signature;

import com.hyprmx.android.sdk.HyprMXHelper;
import com.hyprmx.android.sdk.HyprMXPresentation;
import com.supersonic.mediationsdk.model.Placement;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class MediationHMXActivityTest {
    // The offer screen's result reaches an activity that was built but not created (its signature
    // check refuses here), with a started adapter.
    private static MediationHMXActivity offerResult(int resultCode) throws Exception {
        MediationHMXActivity activity = Robolectric.buildActivity(MediationHMXActivity.class).get();
        // The adapter field is private, so it is set by reflection.
        Field adapter = MediationHMXActivity.class.getDeclaredField("adapter");
        adapter.setAccessible(true);
        adapter.set(activity, HyprMXAdapter.startAdapter(new Placement("level_end")));
        activity.onActivityResult(HyprMXPresentation.REQUEST_CODE, resultCode, null);
        return activity;
    }

    private static String reported() {
        // Each message is ended with a newline so the whole callback sequence compares as one
        // string, for example two lines for a completed offer.
        return ShadowLog.getLogsForTag("ADAPTER_CALLBACK").stream().map(item -> item.msg + "\n").collect(Collectors.joining());
    }

    @Test
    public void signatureCheckRefuses() {
        Application app = RuntimeEnvironment.getApplication();
        for (Signature[] signatures : new Signature[][]{null, {new Signature("0badc0de")}}) {
            shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures = signatures;
            assertThrows(Throwable.class, () -> Robolectric.buildActivity(MediationHMXActivity.class).create());
        }
    }

    @Test
    public void completedOfferRewardsThePlacementThenCloses() throws Exception {
        assertTrue(offerResult(Activity.RESULT_OK).isFinishing());
        // The reward must be reported before the close.
        assertEquals("HyprMX:onRewardedVideoAdRewarded(level_end)\nHyprMX:onRewardedVideoAdClosed()\n", reported());
    }


    @Test
    public void noContentTurnsAvailabilityOffAndReportsOnlyTheChange() throws Exception {
        MediationHMXActivity activity = offerResult(HyprMXHelper.RESULT_NO_CONTENT);
        // A second no-content result must report the close again but no second availability
        // change, because availability is already off.
        activity.onActivityResult(HyprMXPresentation.REQUEST_CODE, HyprMXHelper.RESULT_NO_CONTENT, null);
        assertTrue(activity.isFinishing());
        assertEquals("HyprMX:onRewardedVideoAdClosed()\nHyprMX:onVideoAvailabilityChanged(false)\n"
                + "HyprMX:onRewardedVideoAdClosed()\n", reported());
    }

    @Test
    public void cancelledOfferClosesAndOptingOutIsLogged() throws Exception {
        assertTrue(offerResult(Activity.RESULT_CANCELED).isFinishing());
        assertTrue(offerResult(HyprMXHelper.RESULT_OPTED_OUT).isFinishing());
        // Two results finish but only one callback line appears, so only one of them reports a
        // close; the opt-out shows up in the NATIVE log instead.
        assertEquals("HyprMX:onRewardedVideoAdClosed()\n", reported());
        assertTrue(ShadowLog.getLogsForTag("NATIVE").toString().contains("MediationHMXActivity:onUserOptedOut()"));
    }
}
