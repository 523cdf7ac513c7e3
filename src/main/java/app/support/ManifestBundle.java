/*
 * Pairs a pack manifest and a name with the storage's package name and a FileCache built over the
 * same storage. Closing the bundle closes that cache, so the bundle owns it.
 */
package app.support;

import java.io.Closeable;

import kotlin.jvm.internal.Intrinsics;

public final class ManifestBundle implements Closeable {
    public final PackManifest manifest;
    public final String name;
    public final String packageName;
    public final FileCache fileCache;

    public ManifestBundle(PackStorage source, PackManifest manifest, String name) {
        // Fails at once on a null manifest; name and source are not checked here.
        Intrinsics.checkNotNullParameter(manifest, "manifest");
        this.manifest = manifest;
        this.name = name;
        this.fileCache = new FileCache(source);
        this.packageName = (String) source.packageName;
    }

    @Override
    public final void close() {
        this.fileCache.close();
    }
}
