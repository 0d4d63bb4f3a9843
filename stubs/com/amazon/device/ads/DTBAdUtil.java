/*
 * Stand-in for DTBAdUtil of Amazon's publisher ads SDK (com.amazon.device.ads), which no package
 * registry this build uses serves. The real one puts an Amazon bid into the AdMob request's extras;
 * this one asks for no bid and returns extras that name only the slot and its size: no Amazon ad is
 * ever shown.
 */
package com.amazon.device.ads;

import android.os.Bundle;

public class DTBAdUtil {

    public static Bundle createAdMobBannerRequestBundle(String slotUUID, int width, int height) {
        Bundle bundle = new Bundle();
        bundle.putString("amazon_custom_event_slot_uuid", slotUUID);
        bundle.putInt("amazon_custom_event_width", width);
        bundle.putInt("amazon_custom_event_height", height);
        return bundle;
    }
}
