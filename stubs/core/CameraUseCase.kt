// Stands for CameraX's androidx.camera.core.UseCase.
package core

typealias CameraUseCase = androidx.camera.core.UseCase
