package app.backup;

import android.content.Context;
import android.provider.Settings;

import app.common.EventUtils;
import com.google.android.vending.licensing.AESObfuscator;
import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.LicenseCheckerCallback;
import com.google.android.vending.licensing.ServerManagedPolicy;

public class LicenceChecker {
    public static final byte[] salt = new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};

    public Context context;
    public LicenseChecker licenceChecker;

    public LicenceChecker(Context context) {
        this.context = context;

        String androidId = Settings.Secure.getString(this.context.getContentResolver(), Settings.Secure.ANDROID_ID);
        licenceChecker = new LicenseChecker(this.context, new ServerManagedPolicy(this.context, new AESObfuscator(salt, this.context.getPackageName(), androidId)),
                "BASE64_PUBLIC_KEY_PLACEHOLDER");
    }

    public void checkLicence() {
        try {
            // Starts the check; the result comes back later through LicenceCallback, an inner
            // class that uses the outer context to reach AppPrefs.
            licenceChecker.checkAccess(new LicenceCallback());
        } catch (NullPointerException e) {
            AppPrefs.getInstance(context).incrementLicenceVerificationAttempts();
        }
    }

    public class LicenceCallback implements LicenseCheckerCallback {
        @Override
        public void allow(int responseCode) {
            EventUtils.putBoolean(AppPrefs.getInstance(context).preferences, "proLicenceVerified", true);
        }

        @Override
        public void dontAllow(int responseCode) {
            AppPrefs.getInstance(context).incrementLicenceVerificationAttempts();
        }
    }
}
