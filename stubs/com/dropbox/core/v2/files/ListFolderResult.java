// Stand-in for the Dropbox Core SDK's com.dropbox.core.v2.files.ListFolderResult.
package com.dropbox.core.v2.files;

import java.util.List;

/**
 * Has no cursor or hasMore, unlike the SDK's.
 */
public class ListFolderResult {
    private final List<Metadata> entries;

    public ListFolderResult(List<Metadata> entries) {
        this.entries = entries;
    }

    public List<Metadata> getEntries() {
        return entries;
    }
}
