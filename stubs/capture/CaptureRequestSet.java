// Stands for CameraX's internal set of capture stages and outputs of one still capture; no public form.
package capture;

import java.util.List;

public final class CaptureRequestSet {
    public final CaptureStage main;
    public final CaptureStage auxiliary;
    public final CaptureStage secondary;
    public final List<?> outputs;

    public CaptureRequestSet(CaptureStage main, CaptureStage auxiliary, CaptureStage secondary, List<?> outputs) {
        this.main = main;
        this.auxiliary = auxiliary;
        this.secondary = secondary;
        this.outputs = outputs;
    }
}
