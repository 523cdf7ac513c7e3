// Stands for androidx.camera.core.concurrent.CameraCoordinator.
package coordination

typealias Coordinator = androidx.camera.core.concurrent.CameraCoordinator
