// Stands for androidx.appcompat.widget.TintTypedArray.
package attrs;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.TintTypedArray;

public final class StyledAttributes {
    public final TypedArray array;
    private final TintTypedArray wrapped;

    private StyledAttributes(TintTypedArray wrapped) {
        this.wrapped = wrapped;
        this.array = wrapped.getWrappedTypeArray();
    }

    public static StyledAttributes obtain(Context context, AttributeSet set, int[] attrs, int defStyleAttr) {
        // Always passes 0 as defStyleRes, so no fallback style resource is consulted.
        return new StyledAttributes(TintTypedArray.obtainStyledAttributes(context, set, attrs, defStyleAttr, 0));
    }

    public ColorStateList getColorStateList(int index) {
        return wrapped.getColorStateList(index);
    }

    public void recycle() {
        wrapped.recycle();
    }
}
