package app.backup;

import android.content.Context;
import android.provider.Settings;

import app.util.EventUtils;

public class LicenceChecker {
    public static final byte[] salt = new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};

    public Context context;
    public b.f.a.d.a.c_2 licenceChecker;

    public LicenceChecker(Context context) {
        this.context = context;

        String androidId = Settings.Secure.getString(this.context.getContentResolver(), Settings.Secure.ANDROID_ID);
        licenceChecker = new b.f.a.d.a.c_2(this.context, new b.f.a.d.a.k_2(this.context, new b.f.a.d.a.a(salt, this.context.getPackageName(), androidId)),
                "BASE64_PUBLIC_KEY_PLACEHOLDER");
    }

    public void checkLicence() {
        try {
            licenceChecker.c(new LicenceCallback());
        } catch (NullPointerException e) {
            AppPrefs.getInstance(context).incrementLicenceVerificationAttempts();
        }
    }

    public class LicenceCallback implements b.f.a.d.a.e_2 {
        @Override
        public void a(int responseCode) {
            EventUtils.putBoolean(AppPrefs.getInstance(context).preferences, "proLicenceVerified", true);
        }

        @Override
        public void b(int responseCode) {
            AppPrefs.getInstance(context).incrementLicenceVerificationAttempts();
        }
    }
}
