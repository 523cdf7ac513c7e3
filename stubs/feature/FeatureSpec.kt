// Stands for CameraX's androidx.camera.core.featuregroup.GroupableFeature.
package feature

typealias FeatureSpec = androidx.camera.core.featuregroup.GroupableFeature
