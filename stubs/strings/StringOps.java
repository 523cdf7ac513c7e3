// Stands for kotlin.text.StringsKt (substringBefore, substringAfter, split, trim) as called with Kotlin's default arguments.
package strings;

import java.util.List;

import kotlin.text.StringsKt;

public final class StringOps {
    private StringOps() {
    }

    /** substringBefore(delimiter), the whole text when the delimiter is missing. */
    public static String before(String text, char delimiter) {
        return StringsKt.substringBefore(text, delimiter, text);
    }

    public static String after(String text, char delimiter, String missingDelimiterValue) {
        return StringsKt.substringAfter(text, delimiter, missingDelimiterValue);
    }

    /** split(*delimiters); defaults is Kotlin's mask of the arguments left out (6: ignoreCase and limit). */
    public static List<String> split(CharSequence text, char[] delimiters, int defaults) {
        return StringsKt.split(text, delimiters, false, 0);
    }

    public static CharSequence trim(CharSequence text) {
        return StringsKt.trim(text);
    }
}
