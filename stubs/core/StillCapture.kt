// Stands for CameraX's androidx.camera.core.ImageCapture.
package core

typealias StillCapture = androidx.camera.core.ImageCapture
