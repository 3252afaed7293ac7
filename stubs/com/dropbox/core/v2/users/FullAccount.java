// Stand-in for the Dropbox Core SDK's com.dropbox.core.v2.users.FullAccount: the account's email.
package com.dropbox.core.v2.users;

/**
 * Holds only the email, unlike the SDK's.
 */
public class FullAccount {
    private final String email;

    public FullAccount(String email) {
        this.email = email;
    }

    public String getEmail() {
        return email;
    }
}
