package app.core

import java.text.DateFormat
import java.time.Instant
import java.time.OffsetDateTime
import java.util.Date
import java.util.Locale

/**
 * Texts for dates and sizes in the list and the viewer's toolbar (PackFiles in the first commit's Kotlin).
 */
object Formats {
    /** An ISO-8601 date-time (as in a manifest's createdAt) as a medium date; other text is shown as it is. */
    @JvmStatic
    fun formatDate(value: String): String {
        // Tries a date-time with an offset first, then an instant; other text comes back
        // unchanged.
        val instant = try {
            OffsetDateTime.parse(value).toInstant()
        } catch (e: Exception) {
            try {
                Instant.parse(value)
            } catch (e: Exception) {
                return value
            }
        }
        // In the device's locale and time zone.
        return DateFormat.getDateInstance(DateFormat.MEDIUM).format(Date.from(instant))
    }

    /** Bytes as B, KB, MB or GB (1024 steps), one decimal above bytes. */
    @JvmStatic
    fun formatSize(bytes: Long): String {
        // For example, 1536 gives "1.5 KB" and 3 × 1024³ gives "3.0 GB". Locale.ROOT keeps the
        // decimal point a dot.
        if (bytes < 1024) return "$bytes B"
        var value = bytes / 1024.0
        for (unit in listOf("KB", "MB")) {
            if (value < 1024) return String.format(Locale.ROOT, "%.1f %s", value, unit)
            value /= 1024
        }
        return String.format(Locale.ROOT, "%.1f GB", value)
    }
}
