// Stands for kotlinx.coroutines.Job: cancellationException() = getCancellationException().
package jobs;

import java.util.concurrent.CancellationException;

public interface Job extends kotlinx.coroutines.Job {
    default CancellationException cancellationException() {
        return getCancellationException();
    }
}
