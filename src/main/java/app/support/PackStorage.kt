package app.support

import java.io.File

/**
 * Where one stored pack lives: [directory] holds `manifest.json` and the data files its entries name.
 */
class PackStorage(@JvmField val packageName: String, @JvmField val directory: File) {
    val manifestFile: File
        get() = File(directory, "manifest.json")

    fun fileFor(name: String): File = File(directory, name)
}
