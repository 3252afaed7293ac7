// Stand-in for the Dropbox Android SDK's sign-in, com.dropbox.core.android.Auth (its AuthActivity
// and Dropbox's web sign-in can't be reached from here): startOAuth2Authentication grants a token
// at once, and getOAuth2Token hands it back, as the real one does when the user returns.
package com.dropbox.core.android;

import android.content.Context;

public class Auth {
    private static String token;

    public static void startOAuth2Authentication(Context context, String appKey) {
        token = "stub-" + appKey + "-" + System.currentTimeMillis();
    }

    public static String getOAuth2Token() {
        return token;
    }
}
