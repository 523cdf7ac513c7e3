/*
 * Decodes a QR code from a luminance image with ZXing and returns its text, or null when none is
 * found. Two hint maps are built once: defaultHints restricts decoding to QR_CODE with UTF-8 text,
 * and decodeHints adds TRY_HARDER. decode tries image and binarizer pairs in a fixed order and
 * stops at the first success.
 */
package app.support;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kotlin.Pair;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.common.GlobalHistogramBinarizer;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import com.google.zxing.qrcode.QRCodeReader;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.NotFoundException;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.Binarizer;
import com.google.zxing.ChecksumException;
import com.google.zxing.FormatException;

public abstract class BarcodeDecoder {
    public static final Map decodeHints;
    /**
     * Initialized before the static block below runs, because static initializers execute in
     * textual order.
     */
    public static final Object defaultHints = MapsKt.mapOf(new Pair(DecodeHintType.POSSIBLE_FORMATS, CollectionsKt.listOf(BarcodeFormat.QR_CODE)), new Pair(DecodeHintType.CHARACTER_SET, "UTF-8"));

    static {
        DecodeHintType tryHarderKey = DecodeHintType.TRY_HARDER;
        Boolean enabled = Boolean.TRUE;
        Pair pair = new Pair(tryHarderKey, enabled);
        Map map = (Map) defaultHints;
        Map hints;
        // defaultHints is never empty here, so the copy branch runs: a LinkedHashMap keeps the two
        // defaults in order and adds TRY_HARDER.
        if (map.isEmpty()) {
            hints = MapsKt.mapOf(pair);
        } else {
            hints = new LinkedHashMap(map);
            hints.put(tryHarderKey, enabled);
        }
        decodeHints = hints;
    }

    /**
     * With tryHarder, up to four attempts run: original with HybridBinarizer, original with
     * GlobalHistogramBinarizer, inverted with HybridBinarizer, inverted with
     * GlobalHistogramBinarizer. Without it, only one attempt runs. Only NotFoundException moves on
     * to the next attempt; checksum and format errors end the search and reach the caller.
     */
    public static String decode(LuminanceSource source, boolean tryHarder) throws ChecksumException, FormatException {
        QRCodeReader reader = new QRCodeReader();
        // The inverted source lets a code printed light on a dark background be found as well.
        List sources = tryHarder ? CollectionsKt.listOf(source, source.invert()) : CollectionsKt.listOf(source);
        Iterator it = sources.iterator();
        while (it.hasNext()) {
            LuminanceSource candidate = (LuminanceSource) it.next();
            List binarizers = tryHarder ? CollectionsKt.listOf(new HybridBinarizer(candidate), new GlobalHistogramBinarizer(candidate)) : CollectionsKt.listOf(new HybridBinarizer(candidate));
            Iterator it2 = binarizers.iterator();
            while (it2.hasNext()) {
                try {
                    return reader.decode(new BinaryBitmap((Binarizer) it2.next()), tryHarder ? decodeHints : (Map) defaultHints).getText();
                } catch (NotFoundException ignored) {
                    // Nothing found with this binarizer; try the next one.
                }
            }
        }
        return null;
    }
}
