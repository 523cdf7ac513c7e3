// Stands for the download progress callback handed to CameraProfileHelper.downloadBytes (bytes read per chunk).
package callbacks

fun interface ProgressCallback {
    fun onBytes(count: Int)
}
