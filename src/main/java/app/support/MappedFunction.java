/*
 * A one-argument function whose behavior is chosen by kind. 0 URL-encodes a string, 1 returns
 * Defaults.empty, 2 always returns true, 3 reports whether the configuration is in night mode, and
 * any other kind returns the argument if it is a coroutine dispatcher.
 */
package app.support;

import android.content.res.Resources;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import kotlin.jvm.internal.Intrinsics;

import defaults.Defaults;
import kotlin.jvm.functions.Function1;
import kotlinx.coroutines.CoroutineDispatcher;
import kotlin.coroutines.CoroutineContext;
import kotlin.text.StringsKt;

public final class MappedFunction implements Function1 {
    public final int kind;

    public MappedFunction(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (this.kind) {
            case 0:
                String str = (String) obj;
                Intrinsics.checkNotNullParameter(str, "it");
                String encoded;
                try {
                    encoded = URLEncoder.encode(str, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    // Every Java platform must support UTF-8, so this is not expected to run; the
                    // checked exception is passed on unchanged.
                    throw rethrow(e);
                }
                Intrinsics.checkNotNullExpressionValue(encoded, "encode(...)");
                // URLEncoder turns spaces into "+", and this rewrites them as "%20": "a b" becomes
                // "a+b", then "a%20b". A literal "+" in the input is already encoded as "%2B", so
                // it is left alone.
                return StringsKt.replace(encoded, "+", "%20", false);
            case 1:
                Void ignored = (Void) obj;
                return Defaults.empty;
            case 2:
                Intrinsics.checkNotNullParameter((Resources) obj, "<unused var>");
                return Boolean.TRUE;
            case 3:
                Resources resources = (Resources) obj;
                Intrinsics.checkNotNullParameter(resources, "resources");
                // 48 is the night-mode mask of uiMode and 32 its "yes" value; for example, uiMode
                // 0x21 masks to 32 and gives true.
                return Boolean.valueOf((resources.getConfiguration().uiMode & 48) == 32);
            default:
                CoroutineContext.Element element = (CoroutineContext.Element) obj;
                if (element instanceof CoroutineDispatcher) {
                    return (CoroutineDispatcher) element;
                }
                // Any element that is not a dispatcher maps to null.
                return null;
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // T is inferred as an unchecked type at the call site and the cast is erased, so the
        // original exception is thrown unchanged with no throws clause needed.
        throw (T) thrown;
    }
}
