package pl.velnetra.awo.offline

import android.os.Looper
import org.robolectric.Shadows.shadowOf

/**
 * Runs the main looper while the app's background work (downloads, decoders, the camera stand-in)
 * goes on: until [done] holds or [limitMs] passes, or briefly without [done].
 */
fun settle(limitMs: Long = 10_000, done: (() -> Boolean)? = null) {
    // With no [done], it runs about 300 ms.
    val end = System.currentTimeMillis() + (if (done == null) 300 else limitMs)
    do {
        shadowOf(Looper.getMainLooper()).idle()
        // The sleep gives background threads time to post their work.
        Thread.sleep(20)
    } while (System.currentTimeMillis() < end && done?.invoke() != true)
    // More passes after [done] holds, so work posted by the last step also runs.
    repeat(5) {
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(20)
    }
}
