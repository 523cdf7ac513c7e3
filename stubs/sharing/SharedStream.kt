// Stands for CameraX's androidx.camera.core.streamsharing.StreamSharing.
package sharing

typealias SharedStream = androidx.camera.core.streamsharing.StreamSharing
