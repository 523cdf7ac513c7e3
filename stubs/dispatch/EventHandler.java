// Stands for the library's event handler registered with a dispatcher; source is the input that registered it.
package dispatch;

public class EventHandler {
    public Object source;
}
