// Stands for CameraX's androidx.camera.core.featuregroup.impl.ResolvedFeatureGroup (the resolver's answer).
package app.camera

typealias FeatureSelection = androidx.camera.core.featuregroup.impl.ResolvedFeatureGroup
