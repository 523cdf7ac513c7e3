/*
 * Robolectric shadow whose getInstance returns a ServiceWorkerController that only records the
 * client it is given; asking it for web settings throws UnsupportedOperationException.
 */
package pl.velnetra.awo.offline

import android.webkit.ServiceWorkerClient
import android.webkit.ServiceWorkerController
import android.webkit.ServiceWorkerWebSettings
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

/** The device WebView's service worker controller; Robolectric has no WebView provider to give one. */
@Implements(ServiceWorkerController::class)
class ShadowServiceWorkerController {
    companion object {
        /**
         * Holds the last client set, so a test can read what the app registered.
         */
        var client: ServiceWorkerClient? = null

        @JvmStatic
        @Implementation
        fun getInstance(): ServiceWorkerController = object : ServiceWorkerController() {
            override fun getServiceWorkerWebSettings(): ServiceWorkerWebSettings = throw UnsupportedOperationException()
            override fun setServiceWorkerClient(value: ServiceWorkerClient?) = run { client = value }
        }
    }
}
