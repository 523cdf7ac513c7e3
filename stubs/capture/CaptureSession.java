// Stands for CameraX's internal in-flight still capture (its request and the two targets); no public form.
package capture;

import camera.CaptureTarget;

public final class CaptureSession {
    public final CaptureRequestSet request;
    public final CaptureTarget primaryTarget;
    public final CaptureTarget secondaryTarget;

    public CaptureSession(CaptureRequestSet request, CaptureTarget primaryTarget, CaptureTarget secondaryTarget) {
        this.request = request;
        this.primaryTarget = primaryTarget;
        this.secondaryTarget = secondaryTarget;
    }
}
