// Stands for the default start of CameraX's DefaultFeatureGroupResolver.getFeatureListResolvedByPriority (no feature selected yet).
package defaults

enum class StartState {
    INITIAL,
}
