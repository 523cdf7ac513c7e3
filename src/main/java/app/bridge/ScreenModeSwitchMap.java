/*
 * Lookup table indexed by ScreenMode ordinal in which VIEWER maps to 1 and every other constant
 * stays 0; if the VIEWER constant is missing, the table stays all zeros.
 */
package app.bridge;

public abstract class ScreenModeSwitchMap {
    public static final int[] $SwitchMap$app$bridge$ScreenMode;

    static {
        int[] map = new int[ScreenMode.values().length];
        try {
            map[ScreenMode.VIEWER.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        $SwitchMap$app$bridge$ScreenMode = map;
    }
}
