// Stands for the library's event dispatcher (its handler registry, priority, current handler and state); no public form here.
package dispatch;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class EventDispatcher {
    public int priority;
    public EventHandler current;
    public EventHandler handler;
    public final EventStateFlow state = new EventStateFlow();
    private final Map<Integer, List<EventHandler>> handlers = new HashMap<>();

    public void register(Object input, EventHandler handler, int priority) {
        handler.source = input;
        List<EventHandler> list = handlers.get(priority);
        if (list == null) {
            list = new ArrayList<>();
            handlers.put(priority, list);
        }
        list.add(handler);
    }

    public EventHandler find(int priority) {
        List<EventHandler> list = handlers.get(priority);
        if (list == null || list.isEmpty()) {
            return null;
        }
        return list.get(list.size() - 1);
    }
}
