// Stand-in for the Dropbox Core SDK's com.dropbox.core.v2.users.DbxUserUsersRequests: the current
// account's email is the system property dropbox.stub.email (default user@example.com).
package com.dropbox.core.v2.users;

import com.dropbox.core.DbxException;
import com.dropbox.core.v2.DbxClientV2;

public class DbxUserUsersRequests {
    private final DbxClientV2 client;

    public DbxUserUsersRequests(DbxClientV2 client) {
        this.client = client;
    }

    public FullAccount getCurrentAccount() throws DbxException {
        client.checkToken();
        return new FullAccount(System.getProperty("dropbox.stub.email", "user@example.com"));
    }
}
