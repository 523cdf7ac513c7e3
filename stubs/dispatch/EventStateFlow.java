// Stands for the dispatcher's kotlinx.coroutines MutableStateFlow of event states: update = compareAndSet.
package dispatch;

import kotlinx.coroutines.flow.MutableStateFlow;
import kotlinx.coroutines.flow.StateFlowKt;

public final class EventStateFlow {
    private final MutableStateFlow<EventState> flow = StateFlowKt.MutableStateFlow(null);

    public boolean update(EventState expect, EventState value) {
        return flow.compareAndSet(expect, value);
    }
}
