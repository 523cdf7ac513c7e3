package app.support

/**
 * The outcome of loading a pack: the loaded pack ([app.bridge.LoadResult]) or a [Failure].
 */
abstract class LoadResult
