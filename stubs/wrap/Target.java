// Stands for the library object that SwitchSupplier kind 2 wraps; no public form.
package wrap;

public interface Target {
}
