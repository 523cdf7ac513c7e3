package relay

import org.json.JSONObject

/** A family status report relayed by another member's device ([senderId], named [senderName]), sealed as [payload]. */
class RelayImport(@JvmField val familyId: String, @JvmField val report: JSONObject, @JvmField val payload: ByteArray) {
    val senderId: String get() = report.getString("device")
    val senderName: String get() = report.getString("name")
}

/** A sender this phone trusts, under the name it was trusted with. */
class Sender(@JvmField val id: String, @JvmField val name: String)
