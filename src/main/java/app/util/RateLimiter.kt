package app.util

import androidx.activity.OnBackPressedCallback
import pl.velnetra.awo.offline.MainActivity

/**
 * The activity's back callback: enabled off the list, it leaves the scanner or the viewer for the
 * list. The kind is kept as given.
 */
class RateLimiter(val kind: Int, private val activity: MainActivity) : OnBackPressedCallback(false) {
    override fun handleOnBackPressed() {
        activity.closeViewer()
    }
}
