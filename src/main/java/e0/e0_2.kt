package e0

import android.content.Intent
import android.support.v4.media.l_2
import java.util.concurrent.atomic.AtomicInteger
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.completeWith
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.withContext

open class y0_2<out T>

object z0_2 : y0_2<Nothing>()

class c_2<T>(val b: T, val a: Int) : y0_2<T>()

class r0_2<T>(val b: Throwable) : y0_2<T>()

class p0_2<T>(val b: Throwable) : y0_2<T>()

class q0_2(val a: suspend (Any?) -> Any?, val b: CompletableDeferred<Any?>, c: y0_2<Any?>, val d: CoroutineContext)

class u0_2(value: y0_2<Any?>) {
    val o = MutableStateFlow(value)

    fun L() = o.value
}

class w0_2(val n: CoroutineScope, private val u: u0_2) {
    val p = Channel<Any?>(Channel.UNLIMITED)
    val q = l_2(0, AtomicInteger())

    suspend fun a(m: q0_2) = m.b.completeWith(runCatching {
        val data = u.L() as c_2<*>
        withContext(m.d) { m.a(data.b) }.also { if (it != data.b) u.o.value = c_2(it, data.a + 1) }
    })
}

class e0_2<T>(val p: CoroutineScope, value: T) {
    val u = u0_2(c_2(value, 0))
    val y = w0_2(p, u)
}

fun m_2(a: e0_2<*>, b: Any?, c: Int): suspend (Any?) -> Any? = { a.u.L() }

fun n_2(c: Int, b: Any?): suspend (Any?) -> Any? = { it !is p0_2<*> }

fun o_2(a: Any?, b: Any?, c: Int): suspend (Any?) -> Any? = o_2(a, b, null, c)

fun o_2(a: Any?, b: Any?, c: Any?, d: Int): suspend (Any?) -> Any? = {
    if (d == 0) {
        it is c_2<*> && it.a <= (a as c_2<*>).a
    } else {
        Intent(Intent.ACTION_SEND).setType("text/plain").apply {
            (b as Map<*, *>?)?.forEach { (k, v) -> putExtra(k as String, v as String) }
        }
    }
}

fun p_2(a: e0_2<*>, b: Any?): suspend (Any?) -> Any? = {}
