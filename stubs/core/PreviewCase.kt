// Stands for CameraX's androidx.camera.core.Preview.
package core

typealias PreviewCase = androidx.camera.core.Preview
