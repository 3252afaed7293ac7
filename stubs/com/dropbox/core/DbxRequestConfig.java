// Stand-in for the Dropbox Core SDK's com.dropbox.core.DbxRequestConfig (Dropbox can't be reached
// from here): only the builder the app calls; it keeps the client identifier.
package com.dropbox.core;

public class DbxRequestConfig {
    private final String clientIdentifier;

    private DbxRequestConfig(String clientIdentifier) {
        this.clientIdentifier = clientIdentifier;
    }

    public static Builder newBuilder(String clientIdentifier) {
        return new Builder(clientIdentifier);
    }

    public static final class Builder {
        private final String clientIdentifier;

        Builder(String clientIdentifier) {
            this.clientIdentifier = clientIdentifier;
        }

        /**
         * Only the client identifier is kept; this builder has no locale, HTTP requestor or retry
         * settings, unlike the SDK's.
         */
        public DbxRequestConfig build() {
            return new DbxRequestConfig(clientIdentifier);
        }
    }
}
