// Stands for the library's state value that wraps the event being dispatched; no public form here.
package dispatch;

public final class EventState {
    public final Event event;

    public EventState(Event event) {
        this.event = event;
    }
}
