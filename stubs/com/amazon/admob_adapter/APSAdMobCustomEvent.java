/*
 * Stand-in for APSAdMobCustomEvent of Amazon's AdMob adapter (com.amazon.admob_adapter), which no
 * package registry this build uses serves. AmazonCustomEventBanner only names the class, to key the
 * extras of its AdMob request; this one has no members and loads nothing: no Amazon ad is ever shown.
 */
package com.amazon.admob_adapter;

import com.google.android.gms.ads.mediation.MediationExtrasReceiver;

public class APSAdMobCustomEvent implements MediationExtrasReceiver {
}
