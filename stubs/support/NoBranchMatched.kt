// Stands for kotlin.NoWhenBranchMatchedException.
package support

typealias NoBranchMatched = kotlin.NoWhenBranchMatchedException
