// Stands for CameraX's androidx.camera.core.SessionConfig (its feature-group and use-case lists).
package session

import androidx.camera.core.SessionConfig
import androidx.camera.core.UseCase
import androidx.camera.core.featuregroup.GroupableFeature

class SessionSetup(
    val config: SessionConfig,
) {
    val preferredFeatures: List<GroupableFeature>
        get() = config.preferredFeatureGroup

    val requiredFeatures: Set<GroupableFeature>
        get() = config.requiredFeatureGroup

    val useCases: List<UseCase>
        get() = config.useCases

    override fun toString(): String = config.toString()
}
