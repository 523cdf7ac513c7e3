// Stands for androidx.core.view.ViewCompat (its view map and saveAttributeDataForStyleable).
package compat;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.view.ViewCompat;

import java.util.WeakHashMap;

public final class ViewHelper {
    // ViewCompat's own per-view map is private and null until first used; this stand-in is never filled.
    public static WeakHashMap<View, Object> viewCache;

    private ViewHelper() {
    }

    public static void saveAttributeData(View view, Context context, int[] styleable, AttributeSet attrs, TypedArray typedArray, int defStyleAttr) {
        ViewCompat.saveAttributeDataForStyleable(view, context, styleable, attrs, typedArray, defStyleAttr, 0);
    }
}
