// Stand-in for the Play Licensing Library's AESObfuscator (not served here): it keeps its
// salt, package and device id; the stand-in policy stores nothing that needs obfuscating.
package com.google.android.vending.licensing;

public class AESObfuscator implements Obfuscator {
    private final byte[] salt;
    private final String applicationId;
    private final String deviceId;

    /**
     * The arguments are kept unused, where the library derives an AES key from them.
     */
    public AESObfuscator(byte[] salt, String applicationId, String deviceId) {
        this.salt = salt;
        this.applicationId = applicationId;
        this.deviceId = deviceId;
    }
}
