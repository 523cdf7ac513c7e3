// Stands for kotlin.text.MatcherMatchResult (the MatchResult of Regex.find), whose matcher field is private.
package app.support;

import java.util.regex.Matcher;

public final class PatternMatch {
    public final Object matcher;

    public PatternMatch(Matcher matcher) {
        this.matcher = matcher;
    }
}
