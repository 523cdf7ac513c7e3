// Stands for androidx.arch.core.util.Function (apply).
package function

typealias ValueFunction = androidx.arch.core.util.Function<Any?, Any?>
