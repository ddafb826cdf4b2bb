/*
 * Adapts backend callbacks to channels with an executor that runs work on the calling thread, a
 * callback that offers each layout to a producer through trySend, and a hook that unregisters that
 * callback.
 */
package app.coroutines

import java.util.concurrent.Executor
import kotlinx.coroutines.channels.ProducerScope

class WindowBridge(val backend: WindowBackend)

class DirectExecutor(id: Int) : Executor {
    override fun execute(command: Runnable) = command.run()
}

fun layoutSender(id: Int, producer: ProducerScope<Any?>): (Any?) -> Unit = { producer.trySend(it) }

fun unregistering(bridge: WindowBridge, id: Int, callback: (Any?) -> Unit): () -> Unit = { bridge.backend.unregister(callback) }
