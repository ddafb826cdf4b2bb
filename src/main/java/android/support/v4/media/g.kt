package android.support.v4.media

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.dropWhile
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.flow.takeWhile

fun g(a: Any?, c: Int, b: Any?): Flow<Any?> = when (c) {
    5 -> (a as Flow<Any?>).onCompletion { (b as suspend (Any?) -> Any?)(it) }
    6 -> (b as Flow<Any?>).onStart { (a as suspend (Any?) -> Any?)(this) }
    7 -> (a as Flow<Any?>).dropWhile { (b as suspend (Any?) -> Any?)(it) as Boolean }
    else -> (a as Flow<Any?>).takeWhile { (b as suspend (Any?) -> Any?)(it) as Boolean }
}

class l_2(c: Int, val o: Any?) : Flow<Any?> {
    override suspend fun collect(collector: FlowCollector<Any?>) =
        (o as Flow<*>).collect { if (it is e0.c_2<*>) collector.emit(it.b) }
}
