// Stands for one stage of CameraX's internal still-capture pipeline (prepare, then a completion future); no public form.
package capture;

import com.google.common.util.concurrent.ListenableFuture;

public final class CaptureStage {
    public final ListenableFuture<Void> completion;
    private final Runnable preparation;

    public CaptureStage(Runnable preparation, ListenableFuture<Void> completion) {
        this.preparation = preparation;
        this.completion = completion;
    }

    public void prepare() {
        preparation.run();
    }
}
