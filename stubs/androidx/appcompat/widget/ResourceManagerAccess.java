// Stands for androidx.appcompat.widget.ResourceManagerInternal, opening its package-private getTintList and tintDrawable to the tint.* stand-ins.
package androidx.appcompat.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;

public final class ResourceManagerAccess {
    private final ResourceManagerInternal manager;

    public ResourceManagerAccess(ResourceManagerInternal manager) {
        this.manager = manager;
    }

    public ColorStateList getTintList(Context context, int resId) {
        return manager.getTintList(context, resId);
    }

    public static void tintDrawable(Drawable drawable, TintInfo tint, int[] state) {
        ResourceManagerInternal.tintDrawable(drawable, tint, state);
    }
}
