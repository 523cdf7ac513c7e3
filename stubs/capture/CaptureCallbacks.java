// Stands for CameraX's internal capture callbacks that must be set before stages start; no public form.
package capture;

public interface CaptureCallbacks {
}
