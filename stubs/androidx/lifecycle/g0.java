// Stands for androidx.lifecycle.ViewModelProvider.Factory (shrunk name g0): a = create(Class), d = create(Class, extras), b = create(KClass, extras).
package androidx.lifecycle;

import creation.MutableCreationValues;
import reflection.ClassRef;
import support.Support;

public interface g0 extends ViewModelProvider.Factory {
    e0_2 a(Class<?> modelClass);

    default e0_2 d(Class<?> modelClass, MutableCreationValues extras) {
        return a(modelClass);
    }

    default e0_2 b(ClassRef modelClass, MutableCreationValues extras) {
        return d(Support.javaClassOf(modelClass), extras);
    }

    @Override
    @SuppressWarnings("unchecked")
    default <T extends ViewModel> T create(Class<T> modelClass) {
        return (T) a(modelClass);
    }
}
