// Stands for kotlin.text.Charsets (DEFAULT = Charsets.UTF_8, Kotlin's default charset).
package strings;

import java.nio.charset.Charset;

import kotlin.text.Charsets;

public final class Encodings {
    private Encodings() {
    }

    public static final Charset DEFAULT = Charsets.UTF_8;
}
