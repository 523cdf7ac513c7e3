// Stands for a library-internal deferred task (DeferredAction's other kinds; the app itself posts only kind 0).
package util;

public interface DeferredTask {
    void perform();
}
