// Stand-in for the Dropbox Core SDK's com.dropbox.core.v2.files.FileMetadata: a stored file's
// revision and times (both from the local file's modification time).
package com.dropbox.core.v2.files;

import java.util.Date;

public class FileMetadata extends Metadata {
    private final String rev;
    private final Date clientModified;
    private final Date serverModified;

    public FileMetadata(String name, String pathLower, String rev, Date clientModified, Date serverModified) {
        super(name, pathLower);
        this.rev = rev;
        this.clientModified = clientModified;
        this.serverModified = serverModified;
    }

    /**
     * No size, id or content hash is kept, unlike the SDK's FileMetadata.
     */
    public String getRev() {
        return rev;
    }

    public Date getClientModified() {
        return clientModified;
    }

    public Date getServerModified() {
        return serverModified;
    }
}
