// Stands for kotlin.Unit: INSTANCE is Unit.INSTANCE.
package basics;

import kotlin.Unit;

public final class VoidResult {
    public static final Unit INSTANCE = Unit.INSTANCE;

    private VoidResult() {
    }
}
