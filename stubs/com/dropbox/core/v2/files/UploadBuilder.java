// Stand-in for the Dropbox Core SDK's com.dropbox.core.v2.files.UploadBuilder: writes the stream to
// the local file for the path (with WriteMode.ADD an existing file is kept and an error thrown).
package com.dropbox.core.v2.files;

import com.dropbox.core.DbxException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class UploadBuilder {
    private final DbxUserFilesRequests files;
    private final String path;
    /**
     * Only the write mode can be set here; the SDK's builder also takes autorename and
     * client-modified settings.
     */
    private WriteMode mode = WriteMode.ADD;

    UploadBuilder(DbxUserFilesRequests files, String path) {
        this.files = files;
        this.path = path;
    }

    public UploadBuilder withMode(WriteMode mode) {
        this.mode = mode;
        return this;
    }

    public FileMetadata uploadAndFinish(InputStream in) throws DbxException, IOException {
        files.client.checkToken();
        File file = files.local(path);
        if (file.exists() && mode == WriteMode.ADD) {
            throw new DbxException("path/conflict/file/");
        }
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) >= 0) {
                out.write(buffer, 0, n);
            }
        } finally {
            in.close();
        }
        return files.metadata(file);
    }
}
