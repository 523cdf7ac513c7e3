// Stands for library helpers merged into StateHolder: string building for messages and closing a stored value (ViewModelImpl's closeWithRuntimeException).
package app.util;

public final class StateHelpers {
    private StateHelpers() {
    }

    public static StringBuilder appendNumber(int number, String prefix) {
        return new StringBuilder(prefix).append(number);
    }

    public static void release(Object value) {
        if (value instanceof AutoCloseable) {
            try {
                ((AutoCloseable) value).close();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
    }
}
