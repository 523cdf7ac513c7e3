// Stands for kotlin.jvm.internal.ClassReference (a KClass over a Java class); functionArities is its private FUNCTION_CLASSES map.
package reflection

import kotlin.jvm.internal.ClassBasedDeclarationContainer
import kotlin.jvm.internal.ClassReference
import kotlin.reflect.KClass

class ClassRef(
    override val jClass: Class<*>,
) : KClass<Any> by ClassReference(jClass),
    ClassBasedDeclarationContainer {
    // The name CreationExtras keys print for their value type.
    fun name(): String? = qualifiedName

    companion object {
        @JvmField
        val functionArities: Map<Class<*>, Int> =
            (0..22).associateBy({ Class.forName("kotlin.jvm.functions.Function$it") }, { it })
    }
}
