package app.support;

/** Tells whether a decoded request path may be looked up in a pack. */
public final class PathValidation {
    private PathValidation() {
    }

    /**
     * A safe path is relative ("a/b.html"): not empty, no leading "/", no backslash or control
     * character, and no empty, "." or ".." segment.
     */
    public static boolean isSafe(String path) {
        if (path.isEmpty() || path.charAt(0) == '/') {
            return false;
        }
        for (int i = 0; i < path.length(); i++) {
            char c = path.charAt(i);
            if (c == '\\' || c < 0x20 || c == 0x7f) {
                return false;
            }
        }
        for (String segment : path.split("/", -1)) {
            if (segment.isEmpty() || segment.equals(".") || segment.equals("..")) {
                return false;
            }
        }
        return true;
    }
}
