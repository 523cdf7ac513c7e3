/*
 * A Failure recording which manifest failed, with an integer code and a long timestamp.
 */
package app.support;

public final class ManifestException extends Failure {
    public final PackManifest manifest;
    public final int code;
    public final long timestamp;

    public ManifestException(PackManifest manifest, int code, long timestamp) {
        this.manifest = manifest;
        this.code = code;
        this.timestamp = timestamp;
    }

}
