package app.support

import org.json.JSONObject

/** Family status reports: their fields, and sealing one for upload or a status link. */
object ReportCodec {
    /** Seals [report] for family [familyId] (context `status-v1`). */
    @JvmStatic
    fun seal(familyId: String, key: ByteArray, report: JSONObject): ByteArray =
        CryptoUtils.encrypt(key, CryptoUtils.derive(familyId, "status-v1"), report.toString().toByteArray(Charsets.UTF_8))

    /** The report's own fields, read with their types; a missing or mistyped field throws. */
    @JvmStatic
    fun status(report: JSONObject): JSONObject = JSONObject()
        .put("v", report.getInt("v"))
        .put("event", report.getString("event"))
        .put("device", report.getString("device"))
        .put("seq", report.getLong("seq"))
        .put("at", report.getLong("at"))
        .put("actor", report.getString("actor"))
        .put("home", report.getString("home"))
        .put("name", report.getString("name"))
        .put("mode", report.getString("mode"))
        .put("tasks", report.getJSONArray("tasks"))
}
