package app.support;

import lang.RegexPattern;

public abstract class HtmlTagPatterns {
    /**
     * Matches the opening tag, with or without attributes, but not tags such as "<header>".
     */
    public static final RegexPattern headTagPattern = new RegexPattern(0, "<head(\\s[^>]*)?>");
    public static final RegexPattern htmlTagPattern = new RegexPattern(0, "<html(\\s[^>]*)?>");
}
