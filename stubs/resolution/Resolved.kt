// Stands for CameraX's FeatureGroupResolutionResult.Supported (androidx.camera.core.featuregroup.impl.resolver).
package resolution

import androidx.camera.core.featuregroup.impl.ResolvedFeatureGroup
import androidx.camera.core.featuregroup.impl.resolver.FeatureGroupResolutionResult

class Resolved(
    private val result: FeatureGroupResolutionResult.Supported,
) {
    val group: ResolvedFeatureGroup
        get() = result.resolvedFeatureGroup
}
