// Stands for the library wrapper around a wrap.Target; no public form.
package wrap;

public final class Wrapper {
    public final Target target;

    public Wrapper(Target target) {
        this.target = target;
    }
}
