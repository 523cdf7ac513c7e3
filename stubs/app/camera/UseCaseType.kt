// Stands for CameraX's androidx.camera.core.featuregroup.impl.UseCaseType (PREVIEW, IMAGE_CAPTURE, VIDEO_CAPTURE, STREAM_SHARING, UNDEFINED).
package app.camera

typealias UseCaseType = androidx.camera.core.featuregroup.impl.UseCaseType
