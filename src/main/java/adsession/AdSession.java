/*
 * Declares the abstract API of an ad session. A static factory checks readiness and that both
 * arguments are non-null, then returns an AdSessionImpl. Subclasses supply view registration,
 * friendly obstructions, start, finish and the session id.
 */
package adsession;

import android.view.View;

public abstract class AdSession {

    public static AdSession createAdSession(AdSessionConfiguration adSessionConfiguration, AdSessionContext adSessionContext) {
        // The readiness check runs before either null check, so it is the first failure reported.
        validation.Checks.checkReady();
        validation.Checks.checkNotNull(adSessionConfiguration, "AdSessionConfiguration is null");
        validation.Checks.checkNotNull(adSessionContext, "AdSessionContext is null");
        return new AdSessionImpl(adSessionConfiguration, adSessionContext);
    }

    public abstract void registerAdView(View view);

    public abstract void addFriendlyObstruction(View view,
                                                FriendlyObstructionPurpose purpose, String reason);

    public abstract void start();

    public abstract void finish();

    public abstract String getAdSessionId();
}
