// Stands for androidx.lifecycle.viewmodel.MutableCreationExtras: wraps a real one; map is its internal map.
package creation;

import androidx.lifecycle.viewmodel.CreationExtras;
import androidx.lifecycle.viewmodel.MutableCreationExtras;

import java.util.Map;

public final class MutableCreationValues {
    public final MutableCreationExtras extras;
    public final Map<CreationExtras.Key<?>, Object> map;

    public MutableCreationValues(CreationExtras initialExtras) {
        extras = new MutableCreationExtras(initialExtras);
        map = extras.getMap$lifecycle_viewmodel_release();
    }
}
