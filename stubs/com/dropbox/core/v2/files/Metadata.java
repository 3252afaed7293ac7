// Stand-in for the Dropbox Core SDK's com.dropbox.core.v2.files.Metadata: name and lower-case path.
package com.dropbox.core.v2.files;

/**
 * Has no display path, unlike the SDK's Metadata.
 */
public class Metadata {
    protected final String name;
    protected final String pathLower;

    public Metadata(String name, String pathLower) {
        this.name = name;
        this.pathLower = pathLower;
    }

    public String getName() {
        return name;
    }

    public String getPathLower() {
        return pathLower;
    }
}
