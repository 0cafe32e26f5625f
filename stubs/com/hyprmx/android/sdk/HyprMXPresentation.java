// Stand-in for the HyprMX ad SDK's presentation: starts the offer screen for a result.
package com.hyprmx.android.sdk;

import android.app.Activity;
import android.content.Intent;

public class HyprMXPresentation {
    public static final int REQUEST_CODE = 0x4859;

    public void show(Activity activity) {
        activity.startActivityForResult(new Intent("com.hyprmx.android.SHOW_OFFER"), REQUEST_CODE);
    }
}
