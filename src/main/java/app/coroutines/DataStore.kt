/*
 * Holds one value in a state flow and changes it through transform messages. A store starts as
 * version 0 data. consumeMessage runs a transform on the current value in the caller's context,
 * publishes a new version only when the result differs, and completes the update's ack with that
 * result or its failure. The top-level functions return suspend lambdas over states that read the
 * cache, check for Final, compare versions or build a share intent.
 */
package app.coroutines

import android.content.Intent
import java.util.concurrent.atomic.AtomicInteger
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.completeWith
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.withContext

open class State<out T>

object UnInitialized : State<Nothing>()

class Data<T>(val value: T, val version: Int) : State<T>()

class ReadException<T>(val readException: Throwable) : State<T>()

class Final<T>(val finalException: Throwable) : State<T>()

class Update(val transform: suspend (Any?) -> Any?, val ack: CompletableDeferred<Any?>, lastState: State<Any?>, val callerContext: CoroutineContext)

class InMemoryCache(value: State<Any?>) {
    val flow = MutableStateFlow(value)

    fun currentState() = flow.value
}

class SimpleActor(val scope: CoroutineScope, private val cache: InMemoryCache) {
    val messageQueue = Channel<Any?>(Channel.UNLIMITED)
    val remainingMessages = AtomicInteger()

    /**
     * Any failure is caught and completes ack exceptionally instead of being thrown, including the
     * cast when the state is not Data. For example, Data("a", 0) with a transform returning "ab"
     * publishes Data("ab", 1), while a transform returning "a" publishes nothing.
     */
    suspend fun consumeMessage(update: Update) = update.ack.completeWith(runCatching {
        val data = cache.currentState() as Data<*>
        withContext(update.callerContext) { update.transform(data.value) }.also { if (it != data.value) cache.flow.value = Data(it, data.version + 1) }
    })
}

class DataStore<T>(val scope: CoroutineScope, value: T) {
    val cache = InMemoryCache(Data(value, 0))
    val actor = SimpleActor(scope, cache)
}

fun readState(store: DataStore<*>, completion: Any?, id: Int): suspend (Any?) -> Any? = { store.cache.currentState() }

fun isNotFinal(id: Int, completion: Any?): suspend (Any?) -> Boolean = { it !is Final<*> }

fun seenOrShareIntent(captured: Any?, completion: Any?, id: Int) = seenOrShareIntent(captured, null, completion, id)

fun seenOrShareIntent(captured: Any?, extras: Any?, completion: Any?, id: Int): suspend (Any?) -> Any? = {
    if (id == 0) {
        // This is true for Data at or below the captured version: version 1 against a captured 1
        // is true, and 2 against 1 is false.
        it is Data<*> && it.version <= (captured as Data<*>).version
    } else {
        Intent(Intent.ACTION_SEND).setType("text/plain").apply {
            (extras as Map<*, *>?)?.forEach { (k, v) -> putExtra(k as String, v as String) }
        }
    }
}

fun completeCollection(store: DataStore<*>, completion: Any?): suspend FlowCollector<Any?>.(Throwable?) -> Unit = {}
