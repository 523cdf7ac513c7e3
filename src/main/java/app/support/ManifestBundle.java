package app.support;

import java.io.Closeable;

import lang.Checks;

/**
 * Closing closes the reader built over the source.
 */
public final class ManifestBundle implements Closeable {
    public final Manifest manifest;
    public final String name;
    public final String packageName;
    public final BundleReader parser;

    public ManifestBundle(BundleSource source, Manifest manifest, String name) {
        // Only the manifest is checked; name may be null.
        Checks.checkParameter(manifest, "manifest");
        this.manifest = manifest;
        this.name = name;
        this.parser = new BundleReader(source);
        this.packageName = (String) source.packageName;
    }

    @Override
    public final void close() {
        this.parser.close();
    }
}
