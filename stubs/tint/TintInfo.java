// Stands for androidx.appcompat.widget.TintInfo.
package tint;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;

/**
 * Unlike appcompat's TintInfo, this stub has no clear() to reset its four fields.
 */
public class TintInfo {
    public ColorStateList tintList;
    public PorterDuff.Mode tintMode;
    public boolean hasTintMode;
    public boolean hasTintList;
}
