// Stands for the library handle passed next to the completer (SwitchFunction does not keep it).
package async;

public interface Handle {
}
