/*
 * Bundles several unrelated roles into one class, and the integer mode passed at construction
 * selects how some of them behave. Mode 13 silences the profile-install logging, modes 25 to 28
 * turn toString into a creation-extras key label, and the secondary constructor fixes the mode at
 * 22. The companion maps camera use cases to a type and resolves a session's required and
 * preferred features into a feature group. That resolution throws IllegalArgumentException for
 * every outcome except success or an empty request. The factory overrides chain b to d to a, so
 * each creation ends in Support.createInstance, and downloadBytes is a standalone blocking HTTP
 * fetch with a size cap and per-chunk progress.
 */
package app.camera

import android.app.Application
import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.GestureDetector
import android.view.ViewConfiguration

import androidx.lifecycle.e0_2
import androidx.lifecycle.g0
import androidx.lifecycle.k0_2

import callbacks.ProgressCallback

import camera.CameraCandidate
import camera.CameraDescriptor

import core.CameraUseCase
import androidx.camera.core.Preview
import androidx.camera.core.ImageCapture

import creation.MutableCreationValues

import defaults.StartState

import feature.FeatureSpec

import androidx.arch.core.util.Function

import gesture.GestureListener

import androidx.savedstate.SavedStateRegistryOwner

import reflection.ClassLookup
import reflection.ClassRef

import resolution.MissingRequirement
import resolution.Resolved
import resolution.Unsupported
import resolution.UnsupportedUseCase

import resolver.GroupResolver

import session.CameraFilter
import session.SessionSetup

import sharing.SharedStream

import kotlin.NoWhenBranchMatchedException
import support.Support
import support.TouchOwner

import video.VideoCases

import java.io.ByteArrayOutputStream
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

/**
 * mode is the only state; each override that depends on it branches on its value, and any value
 * not listed in a branch falls through to the default logging or to super.toString().
 */
open class CameraProfileHelper(
    val mode: Int,
) : InstallDiagnostics, CameraFilter, Function<Any?, Any?>, g0 {
    /**
     * Fixes mode at 22, which has no branch of its own, so such an instance logs install results
     * and uses the default toString.
     */
    constructor(
        context: Context,
        owner: TouchOwner,
    ) : this(22) {
        // The slop value and the detector are created but not kept.
        ViewConfiguration.get(context).scaledTouchSlop
        GestureDetector(context, GestureListener(this))
    }

    companion object {
        @JvmField
        var INSTANCE: CameraProfileHelper? = null

        /**
         * Returns the use case type of [useCase].
         */
        @JvmStatic
        fun getFeatureType(useCase: CameraUseCase): UseCaseType {
            // Checks run in order, so a use case matching several types gets the first match;
            // anything unmatched is UNDEFINED, which resolveFeatureGroup rejects.
            return when {
                useCase is Preview -> UseCaseType.PREVIEW
                useCase is ImageCapture -> UseCaseType.IMAGE_CAPTURE
                VideoCases.isVideoCapture(useCase) -> UseCaseType.VIDEO_CAPTURE
                useCase is SharedStream -> UseCaseType.STREAM_SHARING
                else -> UseCaseType.UNDEFINED
            }
        }

        @JvmStatic
        fun resolveFeatureGroup(
            sessionConfig: SessionSetup,
            lensFacing: CameraDescriptor,
        ): FeatureSelection? {
            // The resolver is built before any early return, but it is used only in the final
            // resolve step, reached when no use case or required feature fails.
            val resolver = GroupResolver(2, lensFacing)
            val preferredFeatures = sessionConfig.preferredFeatures as List<*>
            Support.logDebug("ResolvedFeatureGroup", "resolveFeatureGroup: sessionConfig = $sessionConfig, lensFacing = ${lensFacing.facing()}")

            val requiredFeatures = sessionConfig.requiredFeatures as Set<*>

            // No features of either kind means there is nothing to group, so the caller gets null
            // rather than an exception.
            if (requiredFeatures.isEmpty() && preferredFeatures.isEmpty()) {
                return null
            }

            val useCases = sessionConfig.useCases as List<*>
            if (requiredFeatures.isEmpty() && preferredFeatures.isEmpty()) {
                throw IllegalArgumentException("Must have at least one required or preferred feature")
            }

            // The elvis chain stops at the first non-null outcome: an untyped use case wins over a
            // missing requirement, which wins over the actual resolution; for example use cases
            // [Preview, X] with X UNDEFINED yield UnsupportedUseCase(X) even if required features
            // are also unmet.
            val resolution: Any =
                // A use case without a known type cannot be grouped
                useCases
                    .firstOrNull { getFeatureType(it as CameraUseCase) == UseCaseType.UNDEFINED }
                    ?.let { UnsupportedUseCase(it as CameraUseCase) }
                    // First required feature with an unmet requirement
                    ?: requiredFeatures.firstNotNullOfOrNull { GroupResolver.findMissing(it as FeatureSpec, useCases) }
                    ?: run {
                        // Preferred features with unmet requirements are dropped
                        val newPreferredFeatures =
                            preferredFeatures.mapNotNull { p ->
                                val result = GroupResolver.findMissing(p as FeatureSpec, useCases)
                                // A preferred feature whose requirement is missing is logged and
                                // dropped instead of failing the call, unlike a required one.
                                if (result != null) {
                                    Support.logDebug(
                                        "DefaultFeatureGroupResolver",
                                        "resolveFeatureGroup: filtered out preferred feature due to $result",
                                    )
                                    null
                                } else {
                                    p
                                }
                            }
                        Support.logDebug(
                            "DefaultFeatureGroupResolver",
                            "resolveFeatureGroup: filteredPreferredFeatures = $newPreferredFeatures",
                        )
                        // Only the surviving preferred features are passed explicitly; the
                        // required ones reach the resolver through sessionConfig.
                        resolver.resolve(sessionConfig, newPreferredFeatures, 0, StartState.INITIAL)
                    }

            // Only Resolved returns normally; every other outcome becomes an
            // IllegalArgumentException whose message names the rejected use case, or the missing
            // requirement and the feature that needs it.
            return when (resolution) {
                is Resolved ->
                    resolution.group
                        .also { Support.logDebug("ResolvedFeatureGroup", "resolvedFeatureGroup = $it") }
                is Unsupported -> throw IllegalArgumentException("Feature group is not supported")
                is UnsupportedUseCase -> throw IllegalArgumentException("${resolution.useCase} is not supported")
                is MissingRequirement ->
                    throw IllegalArgumentException("${resolution.required} must be added for ${resolution.requiredBy}")
                else -> throw NoWhenBranchMatchedException()
            }
        }
    }

    private fun reserved() {}

    private fun reservedWith(
        i: Int,
        value: Any?,
    ) {}

    override fun a(c: Class<*>): e0_2 = Support.createInstance(c)

    override fun apply(value: Any?): Any? = value

    /**
     * b converts the class reference and forwards to d, which drops the extras and calls a, so all
     * three entry points create the instance the same way.
     */
    override fun b(
        modelClass: ClassRef,
        extras: MutableCreationValues,
    ): e0_2 = d(Support.javaClassOf(modelClass), extras)

    /**
     * Rejects every camera candidate unconditionally.
     */
    override fun accepts(camera: CameraCandidate): Boolean = false

    override fun d(
        c: Class<*>,
        extras: MutableCreationValues,
    ): e0_2 = a(c)

    @Throws(IOException::class)
    fun downloadBytes(
        url: String,
        maxBytes: Long,
        onProgress: ProgressCallback,
    ): ByteArray {
        val cm = URL(url)
        val c = cm.openConnection() as HttpURLConnection
        return try {
            // Connect waits at most 5 s and each read at most 30 s; Accept-Encoding identity asks
            // the server not to compress, so the reported length refers to the same bytes that are
            // read.
            c.connectTimeout = 5000
            c.readTimeout = 30000
            c.useCaches = false
            c.setRequestProperty("Accept-Encoding", "identity")
            // Reading responseCode sends the request; any status other than 200 ends the call with
            // an IOException carrying the code.
            val code = c.responseCode

            if (code != HttpURLConnection.HTTP_OK) {
                throw IOException("HTTP $code")
            }

            // contentLengthLong is -1 when the server sends no length, so this check only rejects
            // a declared length above maxBytes; for example maxBytes 1000 and a length of 1500
            // fail before any body is read.
            val len = c.contentLengthLong
            if (len > maxBytes) {
                throw IOException("obiekt wi\u0119kszy ni\u017c oczekiwano")
            }

            // The output buffer starts at the declared size when one is known, else at 64 KiB, and
            // grows as needed.
            val initialSize =
                if (len > 0) {
                    len.toInt()
                } else {
                    64 * 1024
                }
            val out = ByteArrayOutputStream(initialSize)
            var total = 0L

            c.inputStream.use { inp ->
                val buf = ByteArray(64 * 1024)
                var r: Int
                // read returns -1 at end of stream; the running total is checked before each
                // write, so an undeclared or understated body still fails mid-stream, e.g.
                // maxBytes 100000 with two 64 KiB chunks throws on the second chunk (131072
                // bytes).
                while (inp.read(buf).also { r = it } >= 0) {
                    total += r.toLong()
                    if (total > maxBytes) {
                        throw IOException("obiekt wi\u0119kszy ni\u017c oczekiwano")
                    }
                    out.write(buf, 0, r)
                    // Progress reports the size of each chunk, not the running total.
                    onProgress.onBytes(r)
                }
            }
            out.toByteArray()
        } finally {
            // disconnect runs on success and on every exception, including the status and size
            // failures thrown above.
            c.disconnect()
        }
    }

    /**
     * Mode 13 suppresses this message; every other mode logs it at debug level.
     */
    override fun onDiagnostic() {
        when (mode) {
            13 -> {}
            else -> {
                Log.d(
                    "ProfileInstaller",
                    "DIAGNOSTIC_PROFILE_IS_COMPRESSED",
                )
            }
        }
    }

    override fun onResult(
        resultCode: Int,
        diagnostic: Any?,
    ) {
        when (mode) {
            13 -> {}
            else -> {
                // A code with no listed name, such as 9, produces an empty message that is still
                // logged.
                val resultDiagnostic =
                    when (resultCode) {
                        1 -> {
                            "RESULT_INSTALL_SUCCESS"
                        }

                        2 -> {
                            "RESULT_ALREADY_INSTALLED"
                        }

                        3 -> {
                            "RESULT_UNSUPPORTED_ART_VERSION"
                        }

                        4 -> {
                            "RESULT_NOT_WRITABLE"
                        }

                        5 -> {
                            "RESULT_DESIRED_FORMAT_UNSUPPORTED"
                        }

                        6 -> {
                            "RESULT_BASELINE_PROFILE_NOT_FOUND"
                        }

                        7 -> {
                            "RESULT_IO_EXCEPTION"
                        }

                        8 -> {
                            "RESULT_PARSE_EXCEPTION"
                        }

                        10 -> {
                            "RESULT_INSTALL_SKIP_FILE_SUCCESS"
                        }

                        11 -> {
                            "RESULT_DELETE_SKIP_FILE_SUCCESS"
                        }

                        else -> {
                            ""
                        }
                    }
                // Codes 6, 7 and 8 go to the error log with diagnostic attached as the throwable,
                // so diagnostic must then be a Throwable or null, or the cast throws
                // ClassCastException.
                if (resultCode == 6 ||
                    resultCode == 7 ||
                    resultCode == 8
                ) {
                    Log.e(
                        "ProfileInstaller",
                        resultDiagnostic,
                        diagnostic as Throwable?,
                    )
                } else {
                    Log.d("ProfileInstaller", resultDiagnostic)
                }
            }
        }
    }

    /**
     * Modes 25 to 28 print a label of the form CreationExtras.Key@ followed by the hex hash code
     * and the class name in angle brackets, naming SavedStateRegistryOwner, k0_2, Bundle and
     * Application in that order; other modes use the default Object form.
     */
    override fun toString(): String =
        when (mode) {
            25 -> {
                buildString {
                    append("CreationExtras.Key@")
                    append(hashCode().toString(16))
                    append("<")
                    append(ClassLookup.kotlinClassOf(SavedStateRegistryOwner::class.java).name())
                    append(">")
                }
            }

            26 -> {
                buildString {
                    append("CreationExtras.Key@")
                    append(hashCode().toString(16))
                    append("<")
                    append(ClassLookup.kotlinClassOf(k0_2::class.java).name())
                    append(">")
                }
            }

            27 -> {
                buildString {
                    append("CreationExtras.Key@")
                    append(hashCode().toString(16))
                    append("<")
                    append(ClassLookup.kotlinClassOf(Bundle::class.java).name())
                    append(">")
                }
            }

            28 -> {
                buildString {
                    append("CreationExtras.Key@")
                    append(hashCode().toString(16))
                    append("<")
                    append(ClassLookup.kotlinClassOf(Application::class.java).name())
                    append(">")
                }
            }

            else -> {
                super.toString()
            }
        }
}
