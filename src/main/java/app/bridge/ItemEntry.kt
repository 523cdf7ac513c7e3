package app.bridge

/**
 * What the cache reports on its [CacheManager.notify] flow: [IdentifiedResult], [LoadCancelled], [NamedItem].
 */
abstract class ItemEntry
