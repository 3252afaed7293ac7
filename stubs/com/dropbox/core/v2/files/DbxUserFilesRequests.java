// Stand-in for the Dropbox Core SDK's com.dropbox.core.v2.files.DbxUserFilesRequests: list, upload,
// download and delete over the local folder of the stand-in DbxClientV2 (paths are kept in lower
// case, as Dropbox's paths are case-insensitive). Missing paths throw DbxException("path/not_found/").
package com.dropbox.core.v2.files;

import com.dropbox.core.DbxDownloader;
import com.dropbox.core.DbxException;
import com.dropbox.core.v2.DbxClientV2;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DbxUserFilesRequests {
    final DbxClientV2 client;

    public DbxUserFilesRequests(DbxClientV2 client) {
        this.client = client;
    }

    File local(String path) {
        return new File(DbxClientV2.root(), path.toLowerCase());
    }

    FileMetadata metadata(File file) {
        String pathLower = file.getAbsolutePath().substring(DbxClientV2.root().getAbsolutePath().length());
        Date modified = new Date(file.lastModified());
        return new FileMetadata(file.getName(), pathLower, Long.toHexString(file.lastModified()), modified, modified);
    }

    private File existing(String path) throws DbxException {
        client.checkToken();
        File file = local(path);
        if (!file.exists()) {
            throw new DbxException("path/not_found/");
        }
        return file;
    }

    /**
     * A file path gives an empty list here (listFiles returns null for it), where the SDK fails
     * with a not_folder error; all entries come at once, with no paging.
     */
    public ListFolderResult listFolder(String path) throws DbxException {
        List<Metadata> entries = new ArrayList<>();
        File[] children = existing(path).listFiles();
        if (children != null) {
            for (File child : children) {
                entries.add(child.isDirectory()
                        ? new Metadata(child.getName(), path.toLowerCase() + "/" + child.getName())
                        : metadata(child));
            }
        }
        return new ListFolderResult(entries);
    }

    public UploadBuilder uploadBuilder(String path) {
        return new UploadBuilder(this, path);
    }

    /** The stand-in keeps one revision per file, so rev is not looked at. */
    public DbxDownloader<FileMetadata> download(String path, String rev) throws DbxException {
        File file = existing(path);
        return new DbxDownloader<>(metadata(file), file);
    }

    /**
     * A folder's entry is plain Metadata here, where the SDK gives FolderMetadata.
     */
    public DeleteResult deleteV2(String path) throws DbxException {
        File file = existing(path);
        Metadata metadata = file.isDirectory() ? new Metadata(file.getName(), path.toLowerCase()) : metadata(file);
        delete(file);
        return new DeleteResult(metadata);
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }
}
