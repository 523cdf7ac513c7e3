// Stands for CameraX's androidx.camera.core.CameraInfo (a camera offered to a CameraFilter).
package camera

typealias CameraCandidate = androidx.camera.core.CameraInfo
