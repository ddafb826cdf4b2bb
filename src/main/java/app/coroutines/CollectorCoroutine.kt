package app.coroutines

import android.app.Activity
import android.content.Intent
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.ClosedSendChannelException
import kotlinx.coroutines.channels.ProducerCoroutine
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.internal.ChannelFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.newCoroutineContext
import kotlinx.coroutines.withContext
import share.ShareRequest
import share.ShareState
import sharing.ShareLauncher

// Runs the channel flow in a producer coroutine and forwards everything it sends to the collector.
suspend fun readCollectorOne(scope: CoroutineScope, producer: FlowCollector<Any?>, cfg: ChannelFlow<Any?>) {
    val strat = cfg.onBufferOverflow
    val rawCap = cfg.capacity
    // An optional channel is produced with the default buffer.
    val cap = if (rawCap == -3) -2 else rawCap
    val shared = Channel<Any?>(cap, strat)
    val with = scope.newCoroutineContext(cfg.context)
    val host = ProducerCoroutine(with, shared)
    // ATOMIC start means the producer body runs even if the scope is cancelled before it starts,
    // so the channel is always driven and closed.
    host.start(CoroutineStart.ATOMIC, host, d8.c_2(cfg, null, 0))
    // emitAll consumes the producer channel and cancels it when collection ends or fails, which
    // stops the producer coroutine.
    producer.emitAll(host)
}

suspend fun readCollectorTwo(collector: FlowCollector<Any?>, store: e0.e0_2<Any?>) {
    val startState = withContext(store.p.coroutineContext, e0.m_2(store, null, 2)) as e0.y0_2<*>
    // The initial state decides the path: a value is emitted first, a failure is rethrown, and a
    // final state ends collection without emitting.
    if (startState is e0.c_2<*>) {
        collector.emit(startState.b)
    } else if (startState is e0.z0_2) {
        error("This is a bug in DataStore. Please file a bug at: https://issuetracker.google.com/issues/new?component=907884&template=1466542")
    } else if (startState is e0.r0_2<*>) {
        throw startState.b
    } else if (startState is e0.p0_2<*>) {
        return
    }
    val cached = store.u.o
    val started = android.support.v4.media.g(e0.m_2(store, null, 0), 6, cached)
    val limited = android.support.v4.media.g(started, 8, e0.n_2(2, null))
    val filtered = android.support.v4.media.g(limited, 7, e0.o_2(startState, null, 0))
    val mapped = android.support.v4.media.l_2(14, filtered)
    val completed = android.support.v4.media.g(mapped, 5, e0.p_2(store, null))
    collector.emitAll(completed)
}

suspend fun readCollectorThree(scope: CoroutineScope, store: e0.e0_2<Any?>, transform: suspend (Any?) -> Any?): Any? {
    val box = CompletableDeferred<Any?>()
    val ctx = store.u.L()
    val entry = e0.q0_2(transform, box, ctx, scope.coroutineContext)
    val ch = store.y
    val op = ch.p.trySend(entry)
    // A closed channel rethrows its close cause when there is one, so callers see why the actor
    // stopped rather than a generic error.
    if (op.isClosed) {
        throw op.exceptionOrNull() ?: ClosedSendChannelException("Channel was closed normally")
    }
    check(!op.isFailure)
    // Only the first pending message starts the consumer.
    if (((ch.q as android.support.v4.media.l_2).o as AtomicInteger).getAndIncrement() == 0) {
        (ch.n as CoroutineScope).launch(block = d8.c_2(ch, null, 6))
    }
    // Suspends until the consumer completes the deferred, so the caller receives the transform's
    // result or its exception.
    return box.await()
}

suspend fun readCollectorFour(sink: ShareRequest, gate: ShareLauncher, extras: Map<*, *>?) {
    val host = sink.result
    val holder = sink.manager
    val verdict: Result<Unit> = try {
        val intent = withContext(gate.dispatcher, e0.o_2(gate, extras, null, 1)) as Intent
        ShareLauncher.startShare(gate, intent)
        Result.success(Unit)
    } catch (c: CancellationException) {
        throw c
    } catch (thr: Throwable) {
        Result.failure(thr)
    }
    // On success nothing more is done; only a failure resets the share state and reports the
    // error.
    val err = verdict.exceptionOrNull() ?: return
    val sm = holder.p as ShareState
    // The state is marked completed and the pending entry cleared before reporting, so a later
    // share can start.
    sm.completed.set(true); sm.pending = null
    host.error("Share failed", err.message, err)
}

suspend fun readCollectorFive(bridge: n3.b_2, mgr: Activity, dest: ProducerScope<Any?>) {
    val args = i6.m_2(1, dest)
    (bridge.o as o3.a_2).b(mgr, b3.d_2(0), args)
    val enable: () -> Unit = g0.b_2(bridge, 1, args)
    // awaitClose keeps the producer open until the consumer cancels, then runs the cleanup
    // callback.
    dest.awaitClose(enable)
}
