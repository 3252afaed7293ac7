// Stand-in for Google Drive's app data folder as the Drive Android API (play-services-drive, not
// served here) gives it to a signed-in account: a local folder per account under the system
// property drive.stub.dir (default: java.io.tmpdir/drive-stub); GoogleDriveStorage keeps its
// backup folders in it and reads and writes them with java.io.
package com.google.android.gms.drive;

import java.io.File;

public final class DriveAppFolder {
    private DriveAppFolder() {
    }

    /** The app folder of the account with this email (one shared folder when it is unknown). */
    public static File forAccount(String email) {
        File root = new File(System.getProperty("drive.stub.dir",
                new File(System.getProperty("java.io.tmpdir"), "drive-stub").getPath()));
        return new File(root, email == null || email.isEmpty() ? "default" : email);
    }
}
