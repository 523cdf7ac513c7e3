/*
 * Tints a View's background drawable from one of three sources: a tint list or mode set on the
 * view itself, a support tint set through the setSupportBackgroundTint methods, and an internal
 * tint looked up from the background resource id through the DrawableManager. Each setter stores
 * its values in a TintInfo and then calls applyBackgroundTint, which picks one source and tints
 * the current background with it. loadFromAttributes fills the same state from styled attributes
 * at inflation. A second constructor fills the same fields, and a set of named ones, with a
 * status, reason, MIME type, encoding, headers and body.
 */
package app.support;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import java.io.ByteArrayInputStream;
import java.util.Map;
import java.util.WeakHashMap;

import attrs.StyledAttributes;
import compat.ViewHelper;
import styles.Styleable;
import tint.DrawableManager;
import tint.DrawableUtil;
import tint.TintInfo;

public final class BackgroundTintHelper {
    /**
     * The resource id that the internal tint was looked up from; -1 means none, and reset returns
     * it to -1.
     */
    public int backgroundResId = -1;
    /**
     * TintInfo holding the tint list resolved from the background resource, or null when that
     * resource gave none.
     */
    public Object internalBackgroundTint;
    public final Object tintManager;
    /**
     * Scratch TintInfo that applyBackgroundTint reuses on each call, so the view's own tint can be
     * passed on without a new allocation.
     */
    public Object tmpTint;
    public final Object view;
    /**
     * TintInfo written by the setSupport methods; once created, nothing in this class sets it back
     * to null.
     */
    public Object supportBackgroundTint;
    // The response record's values under the names its readers use.
    public int statusCode;
    public Object reasonPhrase;
    public Object mimeType;
    public Object encoding;
    public Object headers;
    public Object data;

    public BackgroundTintHelper(View view) {
        this.view = view;
        this.tintManager = DrawableManager.get();
    }

    // Reuses the same fields to hold a plain data record.
    public BackgroundTintHelper(int status, String reason, String mimeType, String encoding, Map headers, ByteArrayInputStream body) {
        this.backgroundResId = status;
        this.view = reason;
        this.tintManager = mimeType;
        this.internalBackgroundTint = encoding;
        this.supportBackgroundTint = headers;
        this.tmpTint = body;
        this.statusCode = status;
        this.reasonPhrase = reason;
        this.mimeType = mimeType;
        this.encoding = encoding;
        this.headers = headers;
        this.data = body;
    }

    /**
     * Order of precedence: the view's own tint (checked only while an internal tint exists), then
     * the support tint, then the internal tint. For example, with an internal tint and a view tint
     * list set, the view list is used; with no internal tint, the view's own tint is not consulted
     * and the support tint wins if present. Nothing happens while the view has no background.
     */
    public void applyBackgroundTint() {
        View view = (View) this.view;
        Drawable background = view.getBackground();
        if (background != null) {
            // With an internal tint set, a tint set on the view itself takes precedence.
            if (this.internalBackgroundTint != null) {
                if (((TintInfo) this.tmpTint) == null) {
                    this.tmpTint = new TintInfo();
                }
                TintInfo tmp = (TintInfo) this.tmpTint;
                // Clears the scratch values first, so a list or mode read on an earlier call
                // cannot carry over into this one.
                tmp.tintList = null;
                tmp.hasTintList = false;
                tmp.tintMode = null;
                tmp.hasTintMode = false;
                WeakHashMap weakHashMap = ViewHelper.viewCache;
                ColorStateList backgroundTintList = view.getBackgroundTintList();
                if (backgroundTintList != null) {
                    tmp.hasTintList = true;
                    tmp.tintList = backgroundTintList;
                }
                PorterDuff.Mode backgroundTintMode = view.getBackgroundTintMode();
                if (backgroundTintMode != null) {
                    tmp.hasTintMode = true;
                    tmp.tintMode = backgroundTintMode;
                }
                // Returns only when the view supplied a list or a mode; otherwise control falls
                // through to the support and internal tints.
                if (tmp.hasTintList || tmp.hasTintMode) {
                    DrawableManager.tintDrawable(background, tmp, view.getDrawableState());
                    return;
                }
            }
            TintInfo supportTint = (TintInfo) this.supportBackgroundTint;
            if (supportTint != null) {
                DrawableManager.tintDrawable(background, supportTint, view.getDrawableState());
                return;
            }
            TintInfo internalTint = (TintInfo) this.internalBackgroundTint;
            if (internalTint != null) {
                DrawableManager.tintDrawable(background, internalTint, view.getDrawableState());
            }
        }
    }

    /**
     * Null until setSupportBackgroundTintList or setSupportBackgroundTintMode has been called.
     */
    public ColorStateList getSupportBackgroundTintList() {
        TintInfo tint = (TintInfo) this.supportBackgroundTint;
        if (tint != null) {
            return tint.tintList;
        }
        return null;
    }

    public PorterDuff.Mode getSupportBackgroundTintMode() {
        TintInfo tint = (TintInfo) this.supportBackgroundTint;
        if (tint != null) {
            return tint.tintMode;
        }
        return null;
    }

    /**
     * Reads attribute index 0 as the background resource, index 1 as the tint list and index 2 as
     * the tint mode, within the Styleable.backgroundTint set. The finally block recycles the
     * attributes even if a read throws.
     */
    public final void loadFromAttributes(AttributeSet attributeSet, int defStyleAttr) {
        ColorStateList tintList;
        View view = (View) this.view;
        Context context = view.getContext();
        int[] styleableAttrs = Styleable.backgroundTint;
        StyledAttributes attributes = StyledAttributes.obtain(context, attributeSet, styleableAttrs, defStyleAttr);
        Object rawArray = attributes.array;
        TypedArray typedArray = (TypedArray) rawArray;
        View view2 = (View) this.view;
        ViewHelper.saveAttributeData(view2, view2.getContext(), styleableAttrs, attributeSet, (TypedArray) rawArray, defStyleAttr);
        try {
            if (typedArray.hasValue(0)) {
                this.backgroundResId = typedArray.getResourceId(0, -1);
                DrawableManager manager = (DrawableManager) this.tintManager;
                Context context2 = view.getContext();
                int resId = this.backgroundResId;
                // Lookups go through the shared manager while holding its lock, so they are
                // serialized with other code that locks the same instance.
                synchronized (manager) {
                    tintList = manager.resourceManager.getTintList(context2, resId);
                }
                if (tintList != null) {
                    // Only a non-null result is applied here, so a resource without a tint list
                    // leaves any earlier internal tint as it was.
                    setInternalBackgroundTint(tintList);
                }
            }
            if (typedArray.hasValue(1)) {
                view.setBackgroundTintList(attributes.getColorStateList(1));
            }
            if (typedArray.hasValue(2)) {
                // A missing or unreadable mode arrives as -1, and null is passed as the fallback
                // mode.
                view.setBackgroundTintMode(DrawableUtil.parseTintMode(typedArray.getInt(2, -1), null));
            }
        } finally {
            attributes.recycle();
        }
    }

    /**
     * setInternalBackgroundTint already reapplies the tint, so the background is tinted twice on
     * this path.
     */
    public void reset() {
        this.backgroundResId = -1;
        setInternalBackgroundTint(null);
        applyBackgroundTint();
    }

    /**
     * Unlike loadFromAttributes, this always passes the lookup result on, so a resource with no
     * tint list, or a null manager, clears the internal tint.
     */
    public void setBackgroundResource(int resId) {
        ColorStateList tintList;
        this.backgroundResId = resId;
        DrawableManager manager = (DrawableManager) this.tintManager;
        if (manager != null) {
            Context context = ((View) this.view).getContext();
            synchronized (manager) {
                tintList = manager.resourceManager.getTintList(context, resId);
            }
        } else {
            tintList = null;
        }
        setInternalBackgroundTint(tintList);
        applyBackgroundTint();
    }

    /**
     * A non-null list reuses the existing TintInfo and so keeps its other values; null drops the
     * whole object.
     */
    public void setInternalBackgroundTint(ColorStateList colorStateList) {
        if (colorStateList != null) {
            if (((TintInfo) this.internalBackgroundTint) == null) {
                this.internalBackgroundTint = new TintInfo();
            }
            TintInfo tint = (TintInfo) this.internalBackgroundTint;
            tint.tintList = colorStateList;
            tint.hasTintList = true;
        } else {
            this.internalBackgroundTint = null;
        }
        applyBackgroundTint();
    }

    /**
     * hasTintList becomes true even for a null list, so afterwards the support tint is chosen
     * ahead of the internal tint. For example, after setSupportBackgroundTintList(null),
     * applyBackgroundTint passes a TintInfo with a null list and never reaches the internal tint.
     */
    public void setSupportBackgroundTintList(ColorStateList colorStateList) {
        if (((TintInfo) this.supportBackgroundTint) == null) {
            this.supportBackgroundTint = new TintInfo();
        }
        TintInfo tint = (TintInfo) this.supportBackgroundTint;
        tint.tintList = colorStateList;
        tint.hasTintList = true;
        applyBackgroundTint();
    }

    /**
     * Mode and list share one TintInfo, so setting the mode keeps any list set earlier, and the
     * reverse.
     */
    public void setSupportBackgroundTintMode(PorterDuff.Mode mode) {
        if (((TintInfo) this.supportBackgroundTint) == null) {
            this.supportBackgroundTint = new TintInfo();
        }
        TintInfo tint = (TintInfo) this.supportBackgroundTint;
        tint.tintMode = mode;
        tint.hasTintMode = true;
        applyBackgroundTint();
    }
}
