// Stands for the library's event handler registered with an explicit priority.
package dispatch;

public class PrioritizedHandler extends EventHandler {
}
