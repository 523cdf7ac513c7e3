// Stands for the library owner type whose lifecycle SwitchSupplier kind 1 observes.
package registry;

public interface RegistryOwner {
}
