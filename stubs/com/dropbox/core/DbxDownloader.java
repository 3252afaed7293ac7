// Stand-in for the Dropbox Core SDK's com.dropbox.core.DbxDownloader: copies the stored file of a
// download into the given stream.
package com.dropbox.core;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DbxDownloader<R> {
    private final R result;
    private final File file;

    public DbxDownloader(R result, File file) {
        this.result = result;
        this.file = file;
    }

    /**
     * Copies the whole stored local file into out and gives back the result it was built with; the
     * SDK reads the network response body instead.
     */
    public R download(OutputStream out) throws DbxException, IOException {
        try (InputStream in = new FileInputStream(file)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) >= 0) {
                out.write(buffer, 0, n);
            }
        }
        return result;
    }
}
