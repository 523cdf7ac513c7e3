// Stands for kotlin.text.Regex.find(input) (startIndex left at 0), which wraps the java.util.regex.Matcher it found with.
package text;

import java.util.regex.Matcher;

import app.support.PatternMatch;
import kotlin.text.Regex;

public final class TextPattern {
    private TextPattern() {
    }

    public static PatternMatch find(Regex pattern, CharSequence input) {
        Matcher matcher = pattern.toPattern().matcher(input);
        return matcher.find() ? new PatternMatch(matcher) : null;
    }
}
