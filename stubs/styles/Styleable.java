// Stands for androidx.appcompat.R.styleable (ViewBackgroundHelper: background, backgroundTint, backgroundTintMode).
package styles;

public final class Styleable {
    public static final int[] backgroundTint = androidx.appcompat.R.styleable.ViewBackgroundHelper;

    private Styleable() {
    }
}
