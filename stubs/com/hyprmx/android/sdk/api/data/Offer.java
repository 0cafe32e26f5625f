// Stand-in for the HyprMX ad SDK's Offer: an ad offer that was shown.
package com.hyprmx.android.sdk.api.data;

public class Offer {
}
