// Stands for the Kotlin stdlib's class mapping helpers (kotlin.jvm.JvmClassMappingKt: javaClass / javaObjectType).
package support;

import androidx.camera.core.Logger;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.e0_2;

import kotlin.jvm.JvmClassMappingKt;
import kotlin.reflect.KClass;

public final class Support {
    private Support() {
    }

    public static Class<?> javaClassOf(KClass<?> type) {
        return JvmClassMappingKt.getJavaClass(type);
    }

    public static Class<?> javaObjectTypeOf(KClass<?> type) {
        return JvmClassMappingKt.getJavaObjectType(type);
    }

    // androidx.camera.core.Logger.d
    public static void logDebug(String tag, String message) {
        Logger.d(tag, message);
    }

    // ViewModelProvider.NewInstanceFactory.create(Class)
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static e0_2 createInstance(Class<?> modelClass) {
        return (e0_2) ViewModelProvider.NewInstanceFactory.getInstance().create((Class) modelClass);
    }
}
