// Stands for the library's channel-backed emitter: emit hands the value on to its kotlinx.coroutines SendChannel sink.
package emit

import kotlinx.coroutines.channels.SendChannel

class Emitter(
    @JvmField val sink: SendChannel<Any?>,
) {
    fun emit(value: Any?) {
        sink.trySend(value)
    }
}
