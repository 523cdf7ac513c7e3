// Stands for CameraX's androidx.camera.core.internal.CameraUseCaseAdapter.isVideoCapture.
package video

import androidx.camera.core.UseCase
import androidx.camera.core.internal.CameraUseCaseAdapter

object VideoCases {
    @JvmStatic
    fun isVideoCapture(useCase: UseCase): Boolean = CameraUseCaseAdapter.isVideoCapture(useCase)
}
