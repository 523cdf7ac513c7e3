package app.support;

import java.io.Closeable;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.HashMap;

/**
 * The data files of one stored pack, opened on first use and kept open for the viewer's requests.
 * Callers lock on the cache; closing closes every open file and refuses further opening.
 */
public final class FileCache implements Closeable {
    public final PackStorage directory;
    /**
     * A plain HashMap, guarded by locking the cache.
     */
    public final HashMap<String, RandomAccessFile> openFiles = new HashMap<>();
    public boolean closed;

    public FileCache(PackStorage directory) {
        this.directory = directory;
    }

    @Override
    public final synchronized void close() {
        // Set first, so nothing opens once closing has begun.
        closed = true;
        for (RandomAccessFile file : openFiles.values()) {
            try {
                // A file that fails to close does not stop the others from closing.
                file.close();
            } catch (IOException e) {
                // a file that fails to close is dropped all the same
            }
        }
        openFiles.clear();
    }
}
