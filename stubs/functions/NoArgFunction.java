// Stands for kotlin.jvm.functions.Function0.
package functions;

import kotlin.jvm.functions.Function0;

public interface NoArgFunction<R> extends Function0<R> {
}
