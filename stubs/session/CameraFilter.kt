// Stands for CameraX's androidx.camera.core.CameraFilter (here one camera at a time).
package session

import camera.CameraCandidate

interface CameraFilter {
    fun accepts(camera: CameraCandidate): Boolean
}
