package app.support

import org.json.JSONObject

/** Receives the status feed a sync ends with. */
fun interface ResultCallback {
    fun onResult(result: JSONObject)
}
