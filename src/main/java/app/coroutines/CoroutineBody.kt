package app.coroutines

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.flow.internal.ChannelFlow

fun coroutineBody(target: Any?, completion: Any?, id: Int): suspend CoroutineScope.() -> Unit = {
    if (id == 0) {
        (target as ChannelFlow<Any?>).collectToFun(this as ProducerScope<Any?>)
    } else {
        val actor = target as SimpleActor
        do {
            actor.consumeMessage(actor.messageQueue.receive() as Update)
        } while (actor.remainingMessages.decrementAndGet() != 0)
    }
}
