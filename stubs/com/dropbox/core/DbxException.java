// Stand-in for the Dropbox Core SDK's com.dropbox.core.DbxException (Dropbox can't be reached
// from here): the error every stand-in request throws.
package com.dropbox.core;

public class DbxException extends Exception {
    public DbxException(String message) {
        super(message);
    }
}
