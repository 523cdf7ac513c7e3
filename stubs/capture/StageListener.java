// Stands for CameraX's internal listener run when a capture stage's future completes; no public form.
package capture;

import camera.CaptureTarget;

public final class StageListener implements Runnable {
    private final CaptureTarget target;
    private final int stage;

    public StageListener(CaptureTarget target, int stage) {
        this.target = target;
        this.stage = stage;
    }

    @Override
    public void run() {
        if (target != null) {
            target.onStageCompleted(stage);
        }
    }
}
