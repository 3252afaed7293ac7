// Stand-in for the Dropbox Core SDK's com.dropbox.core.v2.files.DeleteResult.
package com.dropbox.core.v2.files;

/**
 * Has no getMetadata, unlike the SDK's DeleteResult.
 */
public class DeleteResult {
    private final Metadata metadata;

    public DeleteResult(Metadata metadata) {
        this.metadata = metadata;
    }
}
