package app.support

import java.io.File

object FileIO {
    /** Writes [bytes] to a temporary file beside [file] and renames it over [file]. */
    @JvmStatic
    fun write(file: File, bytes: ByteArray) {
        file.parentFile?.mkdirs()
        val temp = File(file.path + ".tmp")
        temp.writeBytes(bytes)
        check(temp.renameTo(file))
    }
}
