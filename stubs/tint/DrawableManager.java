// Stands for androidx.appcompat.widget.AppCompatDrawableManager.
package tint;

import android.graphics.drawable.Drawable;

import androidx.appcompat.widget.AppCompatDrawableManager;
import androidx.appcompat.widget.ResourceManagerAccess;
import androidx.appcompat.widget.ResourceManagerInternal;

public final class DrawableManager {
    private static DrawableManager instance;

    public final ResourceManagerAccess resourceManager;

    private DrawableManager(ResourceManagerAccess resourceManager) {
        this.resourceManager = resourceManager;
    }

    public static synchronized DrawableManager get() {
        if (instance == null) {
            // The real manager installs appcompat's tint hooks on the shared resource manager.
            AppCompatDrawableManager.get();
            instance = new DrawableManager(new ResourceManagerAccess(ResourceManagerInternal.get()));
        }
        return instance;
    }

    public static void tintDrawable(Drawable drawable, TintInfo tint, int[] state) {
        androidx.appcompat.widget.TintInfo info = new androidx.appcompat.widget.TintInfo();
        info.mTintList = tint.tintList;
        info.mHasTintList = tint.hasTintList;
        info.mTintMode = tint.tintMode;
        info.mHasTintMode = tint.hasTintMode;
        ResourceManagerAccess.tintDrawable(drawable, info, state);
    }
}
