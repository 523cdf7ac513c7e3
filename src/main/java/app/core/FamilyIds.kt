package app.core

/** Family ids, as packs name them in `family`. */
object FamilyIds {
    /**
     * Letters, digits, '_' and '-' only, 1 to 64 of them.
     */
    private val pattern = Regex("[A-Za-z0-9_-]{1,64}")

    @JvmStatic
    fun isValid(id: String): Boolean = pattern.matches(id)
}
