/*
 * Page messages are parsed as JSON and dispatched on their action field; every reply goes back
 * through emit, which calls window.__awo.fromNative on the UI thread. A location session stays
 * alive only while pulses carrying its id arrive, and ends on locationStop, on a pulse gap over
 * 1.5 s, or on an sms, share or contact action. requestId ties pulses, stops and fixes to the
 * latest session.
 */
package app.bridge

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.webkit.WebView
import androidx.core.content.ContextCompat
import androidx.webkit.WebViewCompat
import androidx.webkit.WebViewFeature
import org.json.JSONObject
import pl.velnetra.awo.offline.MainActivity
import java.util.regex.Pattern

// Kanał z web UI: WebMessageListener „awoPhone” dostępny tylko dla originu assetów.
// Natywna część obsługuje lokalizację, SMS, chooser udostępniania i synchronizację statusów.
@SuppressLint("MissingPermission")
class WebLocationBridge(
    private val activity: MainActivity,
    @JvmField val webView: WebView,
    private val packId: String,
    private val permissionCallback: PermissionRequestAction,
    private val contactsAvailable: ContactsAvailability
) : LocationListener {
    private val locationManager = activity.getSystemService(Context.LOCATION_SERVICE) as LocationManager
    private val handler = Handler(Looper.getMainLooper())

    // Zatrzymuje lokalizację, gdy web UI przestanie wysyłać locationPulse.
    private val timeoutRunnable = object : Runnable {
        // Rechecks every 400 ms; with a pulse 1000 ms after the start, the check at 2400 ms sees a
        // 1400 ms gap and repeats, and the one at 2800 ms sees 1800 ms and stops.
        override fun run() {
            if (!locating) return
            if (SystemClock.elapsedRealtime() - lastFixTime > 1_500) stopLocation()
            else handler.postDelayed(this, 400)
        }
    }
    private var locating = false
    @JvmField var started = false
    /**
     * Despite its name, holds the elapsedRealtime of the session start or of the last matching
     * pulse, not of the last fix.
     */
    private var lastFixTime = 0L
    private var startTime = 0L
    private var requestId = ""
    @JvmField var contactId = ""

    init {
        // Without this feature no listener is registered, so the page cannot send commands.
        if (WebViewFeature.isFeatureSupported(WebViewFeature.WEB_MESSAGE_LISTENER)) {
            WebViewCompat.addWebMessageListener(
                webView,
                "awoPhone",
                setOf("https://appassets.androidplatform.net")
            ) { _, message, _, _, _ ->
                val text = message.data ?: return@addWebMessageListener
                // Malformed JSON and any exception from a command are dropped without a reply.
                runCatching { handleCommand(JSONObject(text)) }
            }
        }
    }

    private fun emit(value: JSONObject) {
        webView.post {
            // Backslashes are doubled before quotes are escaped so the JSON survives inside the
            // single-quoted script literal; the reverse order would double the backslash added
            // before each quote.
            val json = value.toString()
                .replace("\\", "\\\\")
                .replace("'", "\\'")
            webView.evaluateJavascript("window.__awo&&window.__awo.fromNative('$json')", null)
        }
    }

    fun postMessage(type: String, message: String) {
        emit(JSONObject().put("type", type).put("id", requestId).put("message", message))
    }

    /** Sends a reply to the page (ContactPickCallback's contact answer). */
    fun postJson(value: JSONObject) = emit(value)

    fun handleCommand(message: JSONObject) {
        when (message.optString("action")) {
            "locationStart" -> {
                // A start while the activity has no window focus is ignored with no reply.
                if (!activity.hasWindowFocus()) return
                stopLocation()
                requestId = message.optString("id").take(100)
                val granted = ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                    ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                if (!granted) {
                    postMessage("permission", "Zezwól na lokalizację, potem przytrzymaj przycisk ponownie.")
                    // The session is not resumed after a grant; the page tells the user to press
                    // again.
                    permissionCallback.invoke()
                    return
                }
                locating = true
                lastFixTime = SystemClock.elapsedRealtime()
                startTime = lastFixTime
                try {
                    // Each enabled provider is registered during the count, at most every 700 ms
                    // and with no distance filter; a count of zero means both providers are off.
                    val active = listOf(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER)
                        .count { provider ->
                            if (!locationManager.isProviderEnabled(provider)) return@count false
                            locationManager.requestLocationUpdates(provider, 700L, 0f, this, Looper.getMainLooper())
                            true
                        }
                    if (active == 0) {
                        stopLocation()
                        postMessage("error", "Włącz lokalizację w ustawieniach telefonu i przytrzymaj ponownie.")
                    } else handler.postDelayed(timeoutRunnable, 400)
                } catch (error: SecurityException) {
                    stopLocation()
                    postMessage("error", "Brak zgody na lokalizację. Sprawdź uprawnienia aplikacji.")
                }
            }
            "locationPulse" -> if (locating && message.optString("id") == requestId) lastFixTime = SystemClock.elapsedRealtime()
            "locationStop" -> if (message.optString("id") == requestId) stopLocation()
            "pickContact" -> {
                stopLocation()
                contactId = message.optString("id").take(100)
                // Only when the check returns false is the page answered here, with a hint to type
                // the number by hand.
                if (!contactsAvailable.check()) {
                    emit(JSONObject().put("type", "contact").put("id", contactId).put("message", "Brak aplikacji kontaktów. Wpisz numer ręcznie."))
                }
            }
            "sms", "share" -> {
                stopLocation()
                val body = message.optString("text").take(24_000)
                val intent = if (message.optString("action") == "sms") {
                    val recipients = message.optJSONArray("recipients")
                    // Only the first 20 entries are read and each must be an optional plus with 5
                    // to 20 digits; "+48123456789" passes, "123 456" fails on the space, and the
                    // survivors are joined with semicolons.
                    val valid = (0 until minOf(recipients?.length() ?: 0, 20))
                        .map { recipients!!.optString(it) }
                        .filter { Pattern.compile("\\+?[0-9]{5,20}").matcher(it).matches() }
                    if (valid.isEmpty()) {
                        postMessage("share", "Wybierz odbiorców z numerem telefonu.")
                        return
                    }
                    Intent(Intent.ACTION_SENDTO, Uri.fromParts("smsto", valid.joinToString(";"), null))
                        .putExtra("sms_body", body)
                } else Intent.createChooser(
                    Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, body),
                    "Przekaż status rodzinie"
                )
                // A failed start, such as no app handling the intent, gets a reply instead of an
                // exception.
                if (runCatching { activity.startActivity(intent) }.isFailure) {
                    postMessage("share", "Brak aplikacji do wysłania. Skopiuj szkic wiadomości.")
                }
            }
            "statusSync",
            "statusLoad",
            "statusSave" -> {
                // All three status actions hand the whole message and the pack id to the
                // repository, which replies through emit.
                val app = activity.application as pl.velnetra.awo.offline.AwoApp
                app.repository.statuses.syncStatuses(message, packId, ::emit)
            }
        }
    }

    fun stopLocation() {
        locating = false
        handler.removeCallbacks(timeoutRunnable)
        runCatching { locationManager.removeUpdates(this) }
    }

    override fun onLocationChanged(location: Location) {
        // Also stops on a fix arriving after a pulse gap over 1500 ms, in case the timeout check
        // has not run yet.
        if (!locating || SystemClock.elapsedRealtime() - lastFixTime > 1_500) return stopLocation()
        // Świeżość liczona od czasu zdarzenia lokalizacji.
        val eventAgeMs = (SystemClock.elapsedRealtimeNanos() - location.elapsedRealtimeNanos) / 1_000_000
        // Fixes older than 15 s, with a negative age, or without a usable accuracy are skipped but
        // leave the session open.
        if (eventAgeMs !in 0..15_000 ||
            !location.hasAccuracy() ||
            location.accuracy < 0
        ) return
        // The at field is the wall-clock time of the fix: with current time T and an age of 2500
        // ms it is T minus 2500.
        emit(
            JSONObject()
                .put("type", "fix")
                .put("id", requestId)
                .put("lat", location.latitude)
                .put("lon", location.longitude)
                .put("accuracy", location.accuracy)
                .put("at", System.currentTimeMillis() - eventAgeMs)
        )
    }

    override fun onProviderDisabled(provider: String) = Unit
    override fun onProviderEnabled(provider: String) = Unit

    override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) = Unit
}
