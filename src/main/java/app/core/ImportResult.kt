package app.core

import app.support.PackManifest

/** What an import of a pack came to. */
sealed class ImportResult

/** Stored: [changedCount] files changed ([downloadBytes] to fetch); 0 means nothing changed. */
class ImportSuccess(@JvmField val manifest: PackManifest, @JvmField val changedCount: Int, @JvmField val downloadBytes: Long) : ImportResult()

/** The stored version [existing] and the offered [incoming] one differ: the user decides. */
class ImportConflict(@JvmField val manifest: PackManifest, @JvmField val existing: Long, @JvmField val incoming: Long) : ImportResult()

/**
 * An import that stored nothing, with the reason in [message].
 */
class ImportFailure(@JvmField val message: String) : ImportResult()
