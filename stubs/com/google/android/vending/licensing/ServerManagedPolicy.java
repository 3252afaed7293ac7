// Stand-in for the Play Licensing Library's ServerManagedPolicy (not served here): it allows
// access only after the licence server answered LICENSED.
package com.google.android.vending.licensing;

import android.content.Context;

public class ServerManagedPolicy implements Policy {
    private final Obfuscator obfuscator;
    private int lastResponse = RETRY;

    public ServerManagedPolicy(Context context, Obfuscator obfuscator) {
        this.obfuscator = obfuscator;
    }

    @Override
    public void processServerResponse(int response) {
        lastResponse = response;
    }

    @Override
    public boolean allowAccess() {
        // Unlike the library, no validity time or RETRY grace period applies here.
        return lastResponse == LICENSED;
    }
}
