// Stand-in for the Dropbox Core SDK's com.dropbox.core.v2.files.WriteMode: ADD keeps an existing
// file, OVERWRITE replaces it.
package com.dropbox.core.v2.files;

/**
 * Has no update(rev) mode, unlike the SDK's WriteMode.
 */
public final class WriteMode {
    public static final WriteMode ADD = new WriteMode();
    public static final WriteMode OVERWRITE = new WriteMode();

    private WriteMode() {
    }
}
