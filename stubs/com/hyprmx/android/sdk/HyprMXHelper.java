// Stand-in for the HyprMX ad SDK's HyprMXHelper: turns the offer screen's result into a listener
// call.
package com.hyprmx.android.sdk;

import android.app.Activity;
import android.content.Intent;

import com.hyprmx.android.sdk.api.data.Offer;

public class HyprMXHelper {
    public static final int RESULT_NO_CONTENT = Activity.RESULT_FIRST_USER;
    public static final int RESULT_OPTED_OUT = Activity.RESULT_FIRST_USER + 1;

    public interface HyprMXListener {
        void onNoContentAvailable();

        void onOfferCancelled(Offer offer);

        void onOfferCompleted(Offer offer);

        void onUserOptedOut();
    }

    public static void processActivityResult(Activity activity, int requestCode, int resultCode, Intent data,
                                             HyprMXListener listener) {
        if (requestCode != HyprMXPresentation.REQUEST_CODE) {
            return;
        }
        if (resultCode == Activity.RESULT_OK) {
            listener.onOfferCompleted(new Offer());
        } else if (resultCode == RESULT_NO_CONTENT) {
            listener.onNoContentAvailable();
        } else if (resultCode == RESULT_OPTED_OUT) {
            listener.onUserOptedOut();
        } else {
            listener.onOfferCancelled(new Offer());
        }
    }
}
