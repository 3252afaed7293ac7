// Stand-in for the Dropbox Core SDK's com.dropbox.core.v2.DbxClientV2 (Dropbox can't be reached
// from here, and the real SDK only talks TLS to Dropbox's hosts). The files live in a local folder,
// the system property dropbox.stub.dir (default: java.io.tmpdir/dropbox-stub); Dropbox paths map to
// paths under it. A request without an access token throws InvalidAccessTokenException.
package com.dropbox.core.v2;

import com.dropbox.core.DbxRequestConfig;
import com.dropbox.core.InvalidAccessTokenException;
import com.dropbox.core.v2.files.DbxUserFilesRequests;
import com.dropbox.core.v2.users.DbxUserUsersRequests;

import java.io.File;

public class DbxClientV2 {
    private final String accessToken;

    /**
     * requestConfig is ignored here, where the SDK sends its client identifier with each request.
     */
    public DbxClientV2(DbxRequestConfig requestConfig, String accessToken) {
        this.accessToken = accessToken;
    }

    public static File root() {
        return new File(System.getProperty("dropbox.stub.dir",
                new File(System.getProperty("java.io.tmpdir"), "dropbox-stub").getPath()));
    }

    /**
     * checkToken and root have no counterpart in the SDK's DbxClientV2.
     */
    public void checkToken() throws InvalidAccessTokenException {
        if (accessToken == null || accessToken.isEmpty()) {
            throw new InvalidAccessTokenException("invalid_access_token");
        }
    }

    public DbxUserFilesRequests files() {
        return new DbxUserFilesRequests(this);
    }

    public DbxUserUsersRequests users() {
        return new DbxUserUsersRequests(this);
    }
}
