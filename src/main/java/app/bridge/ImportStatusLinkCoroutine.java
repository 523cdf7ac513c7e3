/*
 * Turns a shared status link into an imported family status. The link is trimmed, length-checked
 * and parsed as a URI whose host must be "status" and which must have no fragment. Its raw query
 * is then split into key/value pairs, and the required parameters are validated. The base64url
 * payload is decrypted with the family's key and a value derived from the family id, parsed as
 * JSON, converted by ReportCodec and handed to the repository's importStatus. Every failed check
 * throws IllegalArgumentException, and the result is a Pair of the family id and the repository's
 * Boolean answer.
 */
package app.bridge;

import java.net.URI;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONObject;

import kotlin.Pair;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;
import kotlinx.coroutines.CoroutineScope;

import pl.velnetra.awo.offline.MainActivity;

import app.core.FamilyIds;
import app.core.PackIndex;
import app.support.CryptoUtils;
import app.support.ReportCodec;
import app.data.PackRepository;

/* Parses and decrypts a shared status link, then hands the status to the repository. */
public final class ImportStatusLinkCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {

    /**
     * Supplies the view model whose repository holds the pack index and performs the import.
     */
    public final MainActivity activity;

    /**
     * Raw link text as received; it is trimmed before any check runs.
     */
    public final String link;

    public ImportStatusLinkCoroutine(MainActivity mainActivity, String link, Continuation completion) {
        // Arity 2 matches the Function2 shape that invoke implements.
        super(2, completion);
        this.activity = mainActivity;
        this.link = link;
    }

    @Override
    public final Object invoke(Object receiver, Object completion) {
        CoroutineScope coroutineScope = (CoroutineScope) receiver;
        // Each invocation builds a fresh instance through create, bound to the given completion,
        // and runs the body with Unit as the resume value.
        return ((ImportStatusLinkCoroutine) create(coroutineScope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object receiver, Continuation completion) {
        // Copies activity and link so the new instance parses the same link.
        return new ImportStatusLinkCoroutine(this.activity, this.link, completion);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        try {
            // Rethrows if resumed with a failure; the body has no suspension points, so it runs
            // once from the start.
            ResultKt.throwOnFailure(result);
            PackRepository repository = this.activity.viewModel().repository;
            String trimmedLink = StringsKt.trim((CharSequence) this.link).toString();
            // Read once and used both to confirm that a pack exists for the family and to fetch
            // that family's key.
            PackIndex packIndex = (PackIndex) repository.packIndex;
            // The limit is checked before URI parsing, so a trimmed link of 34001 characters is
            // rejected without being parsed.
            if (trimmedLink.length() > 34000) {
                throw new IllegalArgumentException("Failed requirement.");
            }
            URI uri = new URI(trimmedLink);
            // Any one mismatch rejects the link; a trailing "#" alone gives an empty, non-null
            // fragment and is also rejected.
            if (!Intrinsics.areEqual(uri.getScheme(), "") || !Intrinsics.areEqual(uri.getHost(), "status") || uri.getFragment() != null) {
                throw new IllegalArgumentException("Failed requirement.");
            }
            // Raw query keeps percent-escapes, and values are never decoded, so the payload must
            // already be URL-safe base64 text.
            String rawQuery = uri.getRawQuery();
            Iterable queryParts = StringsKt.split(rawQuery, new char[]{}, false, 0);
            ArrayList keyValues = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(queryParts, 10));
            for (String queryPart : (Iterable<String>) queryParts) {
                // Limit 2 yields at most two pieces, so the delimiter may recur inside the value;
                // a part without it yields one piece.
                keyValues.add(StringsKt.split(queryPart, new char[]{}, false, 2));
            }
            int capacity = MapsKt.mapCapacity(CollectionsKt.collectionSizeOrDefault(keyValues, 10));
            LinkedHashMap params = new LinkedHashMap<>(capacity < 16 ? 16 : capacity);
            int size = keyValues.size();
            int index = 0;
            while (index < size) {
                List keyValue = (List) keyValues.get(index);
                index++;
                // One malformed part rejects the whole link.
                if (keyValue.size() != 2) {
                    throw new IllegalArgumentException("Failed requirement.");
                }
                // With duplicate keys, the later put overwrites, so the last occurrence wins.
                params.put(keyValue.get(0), keyValue.get(1));
            }
            if (Intrinsics.areEqual(params.get(""), "1")) {
                String checkedId = (String) params.get("");
                // A missing id is validated as the empty string; failure falls through to the
                // final throw.
                if (FamilyIds.isValid(checkedId == null ? "" : checkedId)) {
                    Pattern pattern = Pattern.compile("");
                    String matchedValue = (String) params.get("");
                    // matches() requires the whole value to fit the pattern, and a missing value
                    // is tested as the empty string.
                    if (!pattern.matcher(matchedValue != null ? matchedValue : "").matches()) {
                        throw new IllegalArgumentException("Failed requirement.");
                    }
                    // getValue throws NoSuchElementException when the key is absent, instead of
                    // returning null.
                    Object familyIdValue = MapsKt.getValue(params, "");
                    // The URL-safe decoder throws IllegalArgumentException on characters outside
                    // its alphabet.
                    byte[] payload = Base64.getUrlDecoder().decode((String) MapsKt.getValue(params, ""));
                    String familyId = (String) familyIdValue;
                    // A user-facing message is thrown when the index has no pack for this family.
                    if (packIndex.findByFamily(familyId) == null) {
                        throw new IllegalArgumentException("Najpierw dodaj paczk\u0119 tej rodziny.");
                    }
                    byte[] familyKey = packIndex.familyKey(familyId);
                    // Checked on the decoded bytes before decryption, so 24033 bytes are rejected.
                    if (payload.length > 24032) {
                        throw new IllegalArgumentException("Failed requirement.");
                    }
                    // Decrypted bytes are read as UTF-8, and bad JSON throws JSONException; the
                    // raw payload is passed along with the parsed status.
                    Boolean imported = repository.importStatus(familyId,
                            ReportCodec.status(new JSONObject(new String(CryptoUtils.decrypt(familyKey, CryptoUtils.derive(familyId, "status-v1"), payload), Charsets.UTF_8))),
                            payload, true);
                    return new Pair(familyId, imported);
                }
            }
            // Reached when the first parameter is not "1" or the family id fails
            // FamilyIds.isValid.
            throw new IllegalArgumentException("Failed requirement.");
        } catch (Throwable thrown) {
            // Every throwable, including a checked URISyntaxException, leaves unchanged and
            // unwrapped.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions without declaring them.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // At the call site T is inferred as RuntimeException, and the erased cast does nothing at
        // runtime, so the original throwable propagates.
        throw (T) thrown;
    }
}
