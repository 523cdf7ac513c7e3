// Stands for androidx.lifecycle.ViewModelStore (shrunk name j0_2); a is its map (private there).
package androidx.lifecycle;

import java.util.LinkedHashMap;
import java.util.Map;

public class j0_2 {
    public final Map<String, e0_2> a = new LinkedHashMap<>();
}
