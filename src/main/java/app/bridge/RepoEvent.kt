package app.bridge

import app.core.ImportResult

/** What the repository tells the list screen (`RepoViewBinder` kind 1). */
sealed class RepoEvent

/**
 * A text for the list screen.
 */
class MessageEvent(@JvmField val message: String) : RepoEvent()

/**
 * openAfter: the pack is to open once the import is done.
 */
class ImportEvent(@JvmField val result: ImportResult, @JvmField val packId: String, @JvmField val openAfter: Boolean, @JvmField val name: String) : RepoEvent()
