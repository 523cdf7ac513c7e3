package app.bridge

/**
 * A pack download that was cancelled, named by its title.
 */
class LoadCancelled(@JvmField val title: String) : ItemEntry()
