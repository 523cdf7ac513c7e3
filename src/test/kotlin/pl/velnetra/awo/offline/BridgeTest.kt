package pl.velnetra.awo.offline

import android.Manifest
import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.MatrixCursor
import android.location.Location
import android.location.LocationManager
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import androidx.activity.result.ActivityResult
import app.bridge.ContactPickCallback
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import pl.velnetra.awo.offline.StoredPack.lastReply
import pl.velnetra.awo.offline.StoredPack.openStoredPack
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowServiceWorkerController::class])
class BridgeTest {
    /** Page bridge: the page's messages give their intents, the permission question and replies. */
    @Test
    fun pageMessagesGiveIntentsAndReplies() {
        val activity = openStoredPack().get()
        val bridge = activity.viewer!!.jsBridge
        bridge.handleCommand(JSONObject("""{"action":"sms","text":"Jestem","recipients":["+48600100200"]}"""))
        val sms = shadowOf(activity).nextStartedActivity
        assertEquals(listOf(Intent.ACTION_SENDTO, "+48600100200", "Jestem"), listOf(sms.action, sms.data!!.schemeSpecificPart, sms.getStringExtra("sms_body")))
        bridge.handleCommand(JSONObject("""{"action":"share","text":"Status"}"""))
        val share = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, share.action)
        assertEquals("Status", share.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!.getStringExtra(Intent.EXTRA_TEXT))
        bridge.handleCommand(JSONObject("""{"action":"pickContact","id":"c1"}"""))
        assertEquals(Intent.ACTION_PICK, shadowOf(activity).nextStartedActivityForResult.intent.action)
        bridge.handleCommand(JSONObject("""{"action":"locationStart","id":"l1"}"""))
        assertEquals("permission", lastReply(activity.viewer!!).getString("type"))
        val asked = shadowOf(activity).lastRequestedPermission
        assertTrue(Manifest.permission.ACCESS_FINE_LOCATION in asked.requestedPermissions)
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(0, 0))
        assertTrue(lastReply(activity.viewer!!).getString("message").startsWith("Uprawnienia zapisane."))
    }

    @Test
    fun smsKeepsOnlyPhoneNumbersOfTheFirstTwentyRecipients() {
        val activity = openStoredPack().get()
        val viewer = activity.viewer!!
        fun sms(vararg to: String) = viewer.jsBridge.handleCommand(JSONObject().put("action", "sms").put("recipients", JSONArray(to)))
        sms("1234", "abc12345", "+123456789012345678901")
        assertNull(shadowOf(activity).nextStartedActivity)
        assertEquals("Wybierz odbiorców z numerem telefonu.", lastReply(viewer).getString("message"))
        val phones = (1..25).map { "6000000%02d".format(it) }
        sms("12345", "+1234", "123456789012345678901", *phones.toTypedArray())
        assertEquals(listOf("12345") + phones.take(17), shadowOf(activity).nextStartedActivity.data!!.schemeSpecificPart.split(";"))
        shadowOf(activity.application).checkActivities(true)
        sms("+48600100200")
        assertEquals("Brak aplikacji do wysłania. Skopiuj szkic wiadomości.", lastReply(viewer).getString("message"))
    }

    @Test
    fun locationStopsWhenPulsesStop() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val activity = openStoredPack().get()
        val viewer = activity.viewer!!
        val locations = shadowOf(activity.getSystemService(LocationManager::class.java))
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false)
        fun send(action: String, id: String) = viewer.jsBridge.handleCommand(JSONObject().put("action", action).put("id", id))
        fun fix(lat: Double): Double {
            locations.simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
                latitude = lat; longitude = 21.0; accuracy = 5f; elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
            })
            return lastReply(viewer).getDouble("lat")
        }
        fun wait(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
        send("locationStart", "l1")
        assertEquals(1.0, fix(1.0), 0.0)
        wait(1000)
        send("locationStop", "old")
        send("locationPulse", "l1")
        wait(1000)
        // 2 s after the start, 1 s after the pulse: still locating.
        assertEquals(2.0, fix(2.0), 0.0)
        wait(1000)
        // 1.5 s passed without a pulse: updates stopped, and a late pulse does not revive them.
        send("locationPulse", "l1")
        assertEquals(2.0, fix(3.0), 0.0)
    }

    @Test
    fun pickedContactIsSentBackToThePage() {
        Robolectric.setupContentProvider(TestContacts::class.java, "test.contacts")
        val activity = openStoredPack().get()
        val viewer = activity.viewer!!
        viewer.jsBridge.handleCommand(JSONObject("""{"action":"pickContact","id":"c1"}"""))
        fun pick(row: String?): JSONObject {
            val data = row?.let { Intent().setData(Uri.parse("content://test.contacts/$it")) }
            ContactPickCallback(activity, 3).onActivityResult(ActivityResult(Activity.RESULT_OK, data))
            return lastReply(viewer)
        }
        val reply = pick("1")
        assertEquals(listOf("contact", "c1", "Jan Kowalski", "+48 600 100 200"), listOf("type", "id", "name", "phone").map { reply.getString(it) })
        assertTrue(pick("3").getBoolean("cancelled"))
        // A blank name falls back to the phone number.
        assertEquals("600100200", pick("2").getString("name"))
        assertTrue(pick(null).getBoolean("cancelled"))
    }
}

/** Contacts the picker returns: name and number of each row. */
class TestContacts : ContentProvider() {
    private val rows = mapOf("1" to arrayOf(" Jan Kowalski ", " +48 600 100 200 "), "2" to arrayOf(" ", "600100200"), "3" to arrayOf("Ala", " "))
    override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, order: String?) =
        MatrixCursor(projection).apply { rows[uri.lastPathSegment]?.let { addRow(it) } }
    override fun onCreate() = true
    override fun getType(uri: Uri): String? = null
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
}
