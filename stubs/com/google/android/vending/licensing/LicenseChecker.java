// Stand-in for the Play Licensing Library's LicenseChecker (not served here). There is no
// licence server to reach, so every check is answered NOT_LICENSED: the policy refuses and the
// callback gets dontAllow.
package com.google.android.vending.licensing;

import android.content.Context;

public class LicenseChecker {
    private final Policy policy;

    /**
     * context and encodedPublicKey are ignored here, where the library decodes the key when it is
     * constructed.
     */
    public LicenseChecker(Context context, Policy policy, String encodedPublicKey) {
        this.policy = policy;
    }

    public synchronized void checkAccess(LicenseCheckerCallback callback) {
        policy.processServerResponse(Policy.NOT_LICENSED);
        if (policy.allowAccess()) {
            callback.allow(Policy.LICENSED);
        } else {
            callback.dontAllow(Policy.NOT_LICENSED);
        }
    }

    public synchronized void onDestroy() {
        // no service connection to release
    }
}
