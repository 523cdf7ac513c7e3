// Stands for kotlin.jvm.JvmClassMappingKt.getKotlinClass (a Java class's KClass, a ClassReference).
package reflection;

public final class ClassLookup {
    private ClassLookup() {
    }

    public static ClassRef kotlinClassOf(Class<?> type) {
        return new ClassRef(type);
    }
}
