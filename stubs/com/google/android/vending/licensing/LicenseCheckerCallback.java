// Stand-in for the Play Licensing Library's LicenseCheckerCallback (not served here).
package com.google.android.vending.licensing;

/**
 * Unlike the library's interface, this stub has no applicationError callback.
 */
public interface LicenseCheckerCallback {
    void allow(int reason);

    void dontAllow(int reason);
}
