// Stands for CameraX's androidx.camera.core.impl.CameraInfoInternal (the camera a feature group is resolved for).
package camera

import androidx.camera.core.impl.CameraInfoInternal

class CameraDescriptor(
    val info: CameraInfoInternal,
) {
    fun facing(): Int = info.lensFacing
}
