/*
 * Screen states named LIST, SCAN and VIEWER.
 */
package app.bridge;

public enum ScreenMode {
    LIST,
    SCAN,
    VIEWER
}
