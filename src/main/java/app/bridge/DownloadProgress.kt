package app.bridge

/**
 * Progress of a pack download: bytes [downloaded] of [total] (0 when not known yet). The one progress value of
 * the app (TimeRange, LongRange and LoadState in the first commit); downloaded below total means still running.
 */
class DownloadProgress(@JvmField val downloaded: Long, @JvmField val total: Long)
