/*
 * Bridges suspending callers to channels, a cached state flow, a message-queue actor, a share
 * launcher and a layout callback. readCollectorOne and readCollectorThree both start work through
 * coroutineBody: selector 0 collects a channel flow into a producer, and any other selector drains
 * the actor's queue. The counter incremented in readCollectorThree and decremented in
 * coroutineBody keeps at most one drain loop running, because a loop is launched only when the
 * counter rises from zero and ends only when it falls back to zero.
 */
package app.coroutines

import android.app.Activity
import android.content.Intent
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.ClosedSendChannelException
import kotlinx.coroutines.channels.ProducerCoroutine
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.dropWhile
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.internal.ChannelFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.flow.takeWhile
import kotlinx.coroutines.launch
import kotlinx.coroutines.newCoroutineContext
import kotlinx.coroutines.withContext
import share.ShareRequest
import share.ShareState
import sharing.ShareLauncher

// Runs the channel flow in a producer coroutine and forwards everything it sends to the collector.
suspend fun readCollectorOne(scope: CoroutineScope, collector: FlowCollector<Any?>, cfg: ChannelFlow<Any?>) {
    val strat = cfg.onBufferOverflow
    val rawCap = cfg.capacity
    // An optional channel is produced with the default buffer.
    val cap = if (rawCap == Channel.OPTIONAL_CHANNEL) Channel.BUFFERED else rawCap
    val shared = Channel<Any?>(cap, strat)
    val context = scope.newCoroutineContext(cfg.context)
    val host = ProducerCoroutine(context, shared)
    // ATOMIC start runs the body even if the context is cancelled before dispatch.
    host.start(CoroutineStart.ATOMIC, host, coroutineBody(cfg, null, 0))
    // Collecting host drains the channel until the producer finishes.
    collector.emitAll(host)
}

suspend fun readCollectorTwo(collector: FlowCollector<Any?>, store: DataStore<Any?>) {
    // The initial state is read on the store's own context, not the collector's.
    val startState = withContext(store.scope.coroutineContext, readState(store, null, 2)) as State<*>
    // Data emits its value and then goes on to follow the cache. Final ends collection without
    // emitting anything.
    if (startState is Data<*>) {
        collector.emit(startState.value)
    } else if (startState is UnInitialized) {
        error("This is a bug in DataStore. Please file a bug at: https://issuetracker.google.com/issues/new?component=907884&template=1466542")
    } else if (startState is ReadException<*>) {
        throw startState.readException
    } else if (startState is Final<*>) {
        return
    }
    val cached = store.cache.flow
    val started = cached.onStart { readState(store, null, 0)(this) }
    val limited = started.takeWhile(isNotFinal(2, null))
    // Once the predicate first returns false, every later element passes.
    val filtered = limited.dropWhile { seenOrShareIntent(startState, null, 0)(it) as Boolean }
    // Every element reaching this cast must be Data, or it throws.
    val mapped = filtered.map { (it as Data<*>).value }
    val completed = mapped.onCompletion(completeCollection(store, null))
    collector.emitAll(completed)
}

suspend fun readCollectorThree(scope: CoroutineScope, store: DataStore<Any?>, transform: suspend (Any?) -> Any?): Any? {
    val box = CompletableDeferred<Any?>()
    val state = store.cache.currentState()
    val entry = Update(transform, box, state, scope.coroutineContext)
    val actor = store.actor
    // trySend never suspends. A closed queue rethrows its close cause, and any other failure trips
    // the check below.
    val op = actor.messageQueue.trySend(entry)
    if (op.isClosed) {
        throw op.exceptionOrNull() ?: ClosedSendChannelException("Channel was closed normally")
    }
    check(!op.isFailure)
    // Only the first pending message starts the consumer.
    if (actor.remainingMessages.getAndIncrement() == 0) {
        actor.scope.launch(block = coroutineBody(actor, null, 6))
    }
    // Suspends until the consumer completes box for this update.
    return box.await()
}

suspend fun readCollectorFour(request: ShareRequest, launcher: ShareLauncher, extras: Map<*, *>?) {
    val result = request.result
    val holder = request.manager
    val verdict: Result<Unit> = try {
        val intent = withContext(launcher.dispatcher, seenOrShareIntent(launcher, extras, null, 1)) as Intent
        ShareLauncher.startShare(launcher, intent)
        Result.success(Unit)
    } catch (c: CancellationException) {
        throw c
    } catch (thr: Throwable) {
        Result.failure(thr)
    }
    // On success the share state is left untouched.
    val err = verdict.exceptionOrNull() ?: return
    val sm = holder.state as ShareState
    sm.completed.set(true); sm.pending = null
    result.error("Share failed", err.message, err)
}

suspend fun readCollectorFive(bridge: WindowBridge, activity: Activity, dest: ProducerScope<Any?>) {
    val callback = layoutSender(1, dest)
    bridge.backend.register(activity, DirectExecutor(0), callback)
    val cleanup: () -> Unit = unregistering(bridge, 1, callback)
    // Suspends until dest closes or is cancelled, then unregisters the same callback instance.
    dest.awaitClose(cleanup)
}

fun coroutineBody(target: Any?, completion: Any?, id: Int): suspend CoroutineScope.() -> Unit = {
    if (id == 0) {
        (target as ChannelFlow<Any?>).collectToFun(this as ProducerScope<Any?>)
    } else {
        val actor = target as SimpleActor
        // Each pass handles one message for each counted increment. receive suspends until that
        // message arrives.
        do {
            actor.consumeMessage(actor.messageQueue.receive() as Update)
        } while (actor.remainingMessages.decrementAndGet() != 0)
    }
}
