// Stands for kotlin.text.StringsKt.startsWith(String, String, ignoreCase).
package strings;

import kotlin.text.StringsKt;

public final class Prefixes {
    private Prefixes() {
    }

    public static boolean startsWith(String text, String prefix, boolean ignoreCase) {
        return StringsKt.startsWith(text, prefix, ignoreCase);
    }
}
