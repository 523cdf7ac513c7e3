// Stands for CameraX's FeatureGroupResolutionResult.UseCaseMissing (androidx.camera.core.featuregroup.impl.resolver).
package resolution

import androidx.camera.core.featuregroup.GroupableFeature
import androidx.camera.core.featuregroup.impl.resolver.FeatureGroupResolutionResult

class MissingRequirement(
    private val result: FeatureGroupResolutionResult.UseCaseMissing,
) {
    val required: String
        get() = result.requiredUseCases

    val requiredBy: GroupableFeature
        get() = result.featureRequiring

    override fun toString(): String = result.toString()
}
