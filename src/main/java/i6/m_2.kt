package i6

import kotlinx.coroutines.channels.ProducerScope

fun m_2(c: Int, o: ProducerScope<Any?>): (Any?) -> Unit = { o.trySend(it) }
