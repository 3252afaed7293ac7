// Stand-in for the Play Licensing Library (com.google.android.vending.licensing), which is not
// served here: the policy's response codes and the two calls the checker makes.
package com.google.android.vending.licensing;

public interface Policy {
    int LICENSED = 0x0100;
    int NOT_LICENSED = 0x0231;
    int RETRY = 0x0123;

    /**
     * The library's method also takes the raw ResponseData.
     */
    void processServerResponse(int response);

    boolean allowAccess();
}
