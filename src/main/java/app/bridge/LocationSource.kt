package app.bridge

/**
 * Starts the contact picker for the page (MainActivity.launchContactPicker); false when no app can
 * pick a contact.
 */
fun interface LocationSource {
    /**
     * true once a picker was started.
     */
    fun check(): Boolean
}

/** The name WebLocationBridge uses for [LocationSource]. */
typealias ContactsAvailability = LocationSource
