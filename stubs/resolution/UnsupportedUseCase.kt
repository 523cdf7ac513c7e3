// Stands for CameraX's FeatureGroupResolutionResult.UnsupportedUseCase (androidx.camera.core.featuregroup.impl.resolver).
package resolution

import androidx.camera.core.UseCase

class UnsupportedUseCase(
    val useCase: UseCase,
)
