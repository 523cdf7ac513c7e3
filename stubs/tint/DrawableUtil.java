// Stands for androidx.appcompat.widget.DrawableUtils.
package tint;

import android.graphics.PorterDuff;

import androidx.appcompat.widget.DrawableUtils;

public final class DrawableUtil {
    private DrawableUtil() {
    }

    public static PorterDuff.Mode parseTintMode(int value, PorterDuff.Mode defaultMode) {
        return DrawableUtils.parseTintMode(value, defaultMode);
    }
}
