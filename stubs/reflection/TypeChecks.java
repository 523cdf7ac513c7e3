// Stands for kotlin.jvm.internal.TypeIntrinsics.isFunctionOfArity.
package reflection;

import kotlin.jvm.internal.TypeIntrinsics;

public final class TypeChecks {
    private TypeChecks() {
    }

    public static boolean isFunctionOfArity(int arity, Object obj) {
        return TypeIntrinsics.isFunctionOfArity(obj, arity);
    }
}
