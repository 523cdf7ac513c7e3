// Stands for CameraX's androidx.camera.core.featuregroup.impl.resolver.DefaultFeatureGroupResolver (Kotlin-internal, so reached from Java).
package resolver;

import androidx.camera.core.ImageCapture;
import androidx.camera.core.Preview;
import androidx.camera.core.UseCase;
import androidx.camera.core.featuregroup.GroupableFeature;
import androidx.camera.core.featuregroup.impl.UseCaseType;
import androidx.camera.core.featuregroup.impl.resolver.DefaultFeatureGroupResolver;
import androidx.camera.core.featuregroup.impl.resolver.FeatureGroupResolutionResult;
import androidx.camera.core.internal.CameraUseCaseAdapter;

import java.util.List;

import camera.CameraDescriptor;
import defaults.StartState;
import resolution.MissingRequirement;
import resolution.Resolved;
import resolution.UnsupportedUseCase;
import session.SessionSetup;

public final class GroupResolver {
    private final DefaultFeatureGroupResolver resolver;

    public GroupResolver(int kind, CameraDescriptor camera) {
        this.resolver = new DefaultFeatureGroupResolver(camera.getInfo());
    }

    /**
     * The library's own priority search is private; its public entry point repeats the same
     * checks and filtering on the session config and then runs that search from the start.
     */
    public Object resolve(SessionSetup sessionConfig, List<?> preferredFeatures, int startIndex, StartState state) {
        // This stub ignores preferredFeatures, startIndex and state, so every call resolves the
        // session's whole config from the beginning, and a call meant to resume at a later index
        // returns the same result as a first call.
        FeatureGroupResolutionResult result = resolver.resolveFeatureGroup(sessionConfig.getConfig());
        if (result instanceof FeatureGroupResolutionResult.Supported) {
            return new Resolved((FeatureGroupResolutionResult.Supported) result);
        }
        if (result instanceof FeatureGroupResolutionResult.UseCaseMissing) {
            return new MissingRequirement((FeatureGroupResolutionResult.UseCaseMissing) result);
        }
        if (result instanceof FeatureGroupResolutionResult.UnsupportedUseCase) {
            return new UnsupportedUseCase(((FeatureGroupResolutionResult.UnsupportedUseCase) result).getUnsupportedUseCase());
        }
        return result;
    }

    /**
     * An image-format feature needs an ImageCapture; the other feature types need a Preview or a
     * video capture.
     */
    public static MissingRequirement findMissing(GroupableFeature feature, List<?> useCases) {
        boolean hasImageCapture = false;
        boolean hasPreviewOrVideo = false;
        for (Object useCase : useCases) {
            if (useCase instanceof ImageCapture) {
                hasImageCapture = true;
            }
            if (useCase instanceof Preview || CameraUseCaseAdapter.isVideoCapture((UseCase) useCase)) {
                hasPreviewOrVideo = true;
            }
        }
        String required;
        if (feature.getFeatureType() == GroupableFeature.FEATURE_TYPE_IMAGE_FORMAT) {
            required = hasImageCapture ? null : UseCaseType.IMAGE_CAPTURE.toString();
        } else {
            required = hasPreviewOrVideo ? null : UseCaseType.PREVIEW + " or " + UseCaseType.VIDEO_CAPTURE;
        }
        if (required == null) {
            return null;
        }
        return new MissingRequirement(new FeatureGroupResolutionResult.UseCaseMissing(required, feature));
    }
}
