// Stands for androidx.camera.core.internal.StreamSpecsCalculator.
package specs

typealias SpecRegistry = androidx.camera.core.internal.StreamSpecsCalculator
