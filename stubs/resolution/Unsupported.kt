// Stands for CameraX's FeatureGroupResolutionResult.Unsupported (androidx.camera.core.featuregroup.impl.resolver).
package resolution

typealias Unsupported = androidx.camera.core.featuregroup.impl.resolver.FeatureGroupResolutionResult.Unsupported
