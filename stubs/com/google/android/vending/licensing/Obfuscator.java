// Stand-in for the Play Licensing Library's Obfuscator (not served here).
package com.google.android.vending.licensing;

public interface Obfuscator {
}
