package app.bridge

import app.support.PackManifest
import app.support.PackStorage

/**
 * A pack as the cache loaded it: its row [info], its stored [manifest] (null when none can be read), where
 * its files are ([assets]), [error] = why the stored copy cannot be shown (null when it is complete) and
 * the data [files] found in its folder.
 */
class LoadResult(
    @JvmField val info: PageInfo,
    @JvmField val manifest: PackManifest?,
    @JvmField val assets: PackStorage,
    @JvmField val error: String?,
    @JvmField val files: List<StoredFile>,
) : app.support.LoadResult()

/** A data file of a stored pack. */
class StoredFile(@JvmField val name: String, @JvmField val size: Long)
