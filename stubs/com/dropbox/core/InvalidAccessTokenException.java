// Stand-in for the Dropbox Core SDK's com.dropbox.core.InvalidAccessTokenException: thrown by the
// stand-in client when it has no access token.
package com.dropbox.core;

public class InvalidAccessTokenException extends DbxException {
    /**
     * Takes only a message, without the SDK's request id and auth error.
     */
    public InvalidAccessTokenException(String message) {
        super(message);
    }
}
