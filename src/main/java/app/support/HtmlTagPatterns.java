/*
 * Regexes that match an opening head or html tag, with or without attributes.
 */
package app.support;

import kotlin.text.Regex;

public abstract class HtmlTagPatterns {
    public static final Regex headTagPattern = new Regex("<head(\\s[^>]*)?>");
    public static final Regex fallbackTagPattern = new Regex("<html(\\s[^>]*)?>");
}
