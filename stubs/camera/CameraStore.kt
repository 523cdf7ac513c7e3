// Stands for androidx.camera.core.impl.CameraRepository.
package camera

typealias CameraStore = androidx.camera.core.impl.CameraRepository
