package app.support;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import basics.KeyValue;
import binarize.AdaptiveBinarizer;
import binarize.ThresholdBinarizer;
import collections.Lists;
import collections.Maps;
import qr.QrReader;
import scan.CodeFormat;
import scan.CodeNotFoundException;
import scan.HintKey;
import scan.ImageSource;
import singletons.Singletons;

public abstract class BarcodeDecoder {
    public static final Map decodeHints;
    /**
     * QR only, decoded as UTF-8.
     */
    public static final Object defaultHints = Maps.ofPairs(new KeyValue(HintKey.POSSIBLE_FORMATS, Singletons.listOf(CodeFormat.QR_CODE)), new KeyValue(HintKey.CHARACTER_SET, "UTF-8"));

    static {
        HintKey tryHarderKey = HintKey.TRY_HARDER;
        Boolean enabled = Boolean.TRUE;
        KeyValue pair = new KeyValue(tryHarderKey, enabled);
        Map map = (Map) defaultHints;
        Map hints;
        // The try-harder hints copy the defaults in order and add TRY_HARDER on top, leaving the
        // defaults unchanged.
        if (map.isEmpty()) {
            hints = Maps.ofPair(pair);
        } else {
            hints = new LinkedHashMap(map);
            hints.put(tryHarderKey, enabled);
        }
        decodeHints = hints;
    }

    /**
     * Trying harder also scans the inverted image and adds a threshold binarizer, so up to four
     * attempts run; the first text found wins.
     */
    public static String decode(ImageSource source, boolean tryHarder) {
        QrReader reader = new QrReader();
        List sources = tryHarder ? Lists.ofArray(source, source.inverted()) : Singletons.listOf(source);
        Iterator it = sources.iterator();
        while (it.hasNext()) {
            ImageSource candidate = (ImageSource) it.next();
            List binarizers = tryHarder ? Lists.ofArray(new AdaptiveBinarizer(candidate), new ThresholdBinarizer(candidate)) : Singletons.listOf(new AdaptiveBinarizer(candidate));
            Iterator it2 = binarizers.iterator();
            while (it2.hasNext()) {
                try {
                    return (String) reader.decode(new BinaryImage((ThresholdBinarizer) it2.next()), tryHarder ? decodeHints : (Map) defaultHints).text;
                } catch (CodeNotFoundException ignored) {
                    // Nothing found with this binarizer; try the next one.
                }
            }
        }
        // Null means no attempt found a code.
        return null;
    }
}
