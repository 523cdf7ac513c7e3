// Stands for CameraX's internal capture target that is told when a capture stage completes; no public form.
package camera;

public interface CaptureTarget {
    void onStageCompleted(int stage);
}
