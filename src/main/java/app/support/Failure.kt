package app.support

/**
 * A load that failed: [MessageException], [DetailedException] or [ManifestException].
 */
abstract class Failure : LoadResult()
