// Stands for the library's value provider interface (provide = get).
package providers;

public interface ValueProvider {
    Object provide();
}
