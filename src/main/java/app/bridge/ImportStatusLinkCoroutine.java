package app.bridge;

import java.net.URI;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONObject;

import pl.velnetra.awo.offline.MainActivity;

import app.core.FamilyIds;
import app.core.PackIndex;
import app.core.StatusCrypto;
import app.core.StatusParser;
import app.data.PackRepository;

/* Parses and decrypts a shared status link, then hands the status to the repository. */
public final class ImportStatusLinkCoroutine extends Y0.f_2 implements g1.p_2 {

    public final MainActivity activity;

    public final String link;

    public ImportStatusLinkCoroutine(MainActivity mainActivity, String link, W0.d_2 completion) {
        super(completion);
        this.activity = mainActivity;
        this.link = link;
    }

    @Override
    public final Object d(Object receiver, Object completion) {
        p1.p_2 coroutineScope = (p1.p_2) receiver;
        return ((ImportStatusLinkCoroutine) h((W0.d_2) completion, coroutineScope)).i(T0.h_2.a);
    }

    @Override
    public final W0.d_2 h(W0.d_2 completion, Object receiver) {
        return new ImportStatusLinkCoroutine(this.activity, this.link, completion);
    }

    @Override
    public final Object i(Object result) {
        try {
            y1.b_2.C(result);
            PackRepository repository = this.activity.viewModel().repository;
            String trimmedLink = o1.f_2.V(this.link).toString();
            PackIndex packIndex = (PackIndex) repository.packIndex;
            if (trimmedLink.length() > 34000) {
                throw new IllegalArgumentException("Failed requirement.");
            }
            URI uri = new URI(trimmedLink);
            if (!h1.h_2.a(uri.getScheme(), "") || !h1.h_2.a(uri.getHost(), "status") || uri.getFragment() != null) {
                throw new IllegalArgumentException("Failed requirement.");
            }
            String rawQuery = uri.getRawQuery();
            Iterable queryParts = o1.f_2.Q(rawQuery, new char[]{}, 6);
            ArrayList keyValues = new ArrayList<>(U0.k_2.H(queryParts));
            for (String queryPart : (Iterable<String>) queryParts) {
                keyValues.add(o1.f_2.Q(queryPart, new char[]{}, 2));
            }
            int capacity = U0.t_2.E(U0.k_2.H(keyValues));
            LinkedHashMap params = new LinkedHashMap<>(capacity < 16 ? 16 : capacity);
            int size = keyValues.size();
            int index = 0;
            while (index < size) {
                List keyValue = (List) keyValues.get(index);
                index++;
                if (keyValue.size() != 2) {
                    throw new IllegalArgumentException("Failed requirement.");
                }
                params.put(keyValue.get(0), keyValue.get(1));
            }
            if (h1.h_2.a(params.get(""), "1")) {
                String checkedId = (String) params.get("");
                if (FamilyIds.isValid(checkedId == null ? "" : checkedId)) {
                    Pattern pattern = Pattern.compile("");
                    String matchedValue = (String) params.get("");
                    if (!pattern.matcher(matchedValue != null ? matchedValue : "").matches()) {
                        throw new IllegalArgumentException("Failed requirement.");
                    }
                    Object familyIdValue = U0.t_2.D(params, "");
                    byte[] payload = Base64.getUrlDecoder().decode((String) U0.t_2.D(params, ""));
                    String familyId = (String) familyIdValue;
                    if (packIndex.findByFamily(familyId) == null) {
                        throw new IllegalArgumentException("Najpierw dodaj paczk\u0119 tej rodziny.");
                    }
                    byte[] familyKey = packIndex.familyKey(familyId);
                    if (payload.length > 24032) {
                        throw new IllegalArgumentException("Failed requirement.");
                    }
                    Boolean imported = repository.importStatus(familyId,
                            StatusParser.parse(new JSONObject(new String(StatusCrypto.decrypt(familyKey, StatusCrypto.context(familyId, "status-v1"), payload), o1.a_2.a))),
                            payload, true);
                    return new T0.b_2(familyId, imported);
                }
            }
            throw new IllegalArgumentException("Failed requirement.");
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions without declaring them.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
