package pl.velnetra.awo.offline

import android.app.Application
import app.bridge.CacheManager
import app.data.PackRepository
import app.support.SwitchSupplier

/**
 * The application: holds the pack cache ([appComponent]) and the pack repository with its status sync.
 */
class AwoApp : Application() {
    val appComponent by lazy { AppComponent(this) }
    val repository by lazy { PackRepository(this) }

    /** The app-wide objects; the pack cache is built by SwitchSupplier's cache kind. */
    class AppComponent(app: AwoApp) {
        val packCache = SwitchSupplier(3, app).invoke() as CacheManager
    }

    companion object {
        @JvmField
        var stability = 0
    }
}
