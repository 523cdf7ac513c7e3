// Stands for the library's dispatched event (androidx navigation-event style); no public form here.
package dispatch;

public class Event {
}
