package d8

import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.flow.internal.ChannelFlow

fun c_2(a: Any?, b: Any?, c: Int): suspend CoroutineScope.() -> Unit = {
    if (c == 0) {
        (a as ChannelFlow<Any?>).collectToFun(this as ProducerScope<Any?>)
    } else {
        val actor = a as e0.w0_2
        do {
            actor.a(actor.p.receive() as e0.q0_2)
        } while ((actor.q.o as AtomicInteger).decrementAndGet() != 0)
    }
}
