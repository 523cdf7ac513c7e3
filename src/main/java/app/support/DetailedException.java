/*
 * A Failure carrying a status code, an offset and a detail string; the manifest argument is not
 * kept.
 */
package app.support;

public final class DetailedException extends Failure {
    public final String detail;
    public final long offset;
    public final int status;

    public DetailedException(PackManifest manifest, int status, long offset, String detail) {
        this.status = status;
        this.offset = offset;
        this.detail = detail;
    }

}
