/*
 * Robolectric tests that run the collector helpers against a channel flow, a data store, a share
 * launcher and a window backend. Each test runs inside runBlocking and checks only observable
 * results: values collected in order, store versions and rethrown errors, the chooser started with
 * the shared text, reported error messages, and layouts delivered through the backend.
 */
package app.coroutines

import android.app.Activity
import android.content.Intent
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.channelFlow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.internal.ChannelFlow
import kotlinx.coroutines.flow.take
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.yield
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import share.ShareRequest
import share.ShareResult
import sharing.ShareLauncher

@RunWith(RobolectricTestRunner::class)
class CollectorCoroutineTest {
    @Test
    fun channelFlowReachesCollector() = runBlocking {
        // channelFlow builds a ChannelFlow, and the cast exposes it as that type.
        val source = channelFlow<Any?> { send(1); send(2) } as ChannelFlow<Any?>
        assertEquals(listOf(1, 2), flow<Any?> { readCollectorOne(this@runBlocking, this, source) }.toList())
    }

    @Test
    fun storeEmitsEachNewVersionAndRethrows() = runBlocking {
        val store = DataStore<Any?>(this, "a")
        // The undispatched start lets the collector subscribe before the first update, so take(2)
        // expects the initial "a" and then the updated "ab".
        val seen = async(start = CoroutineStart.UNDISPATCHED) { flow<Any?> { readCollectorTwo(this, store) }.take(2).toList() }
        // The transform appends "b", so the store moves from "a" to "ab" and the call yields the
        // new value.
        assertEquals("ab", readCollectorThree(this, store) { "${it}b" })
        assertEquals(listOf("a", "ab"), seen.await())
        // A throwing transform has to surface as an exception that carries its message, not as a
        // returned value.
        assertEquals("no", runCatching { readCollectorThree(this, store) { error("no") } }.exceptionOrNull()?.message)
    }

    @Test
    fun shareStartsChooserOrReportsError() = runBlocking {
        val errors = mutableListOf<String?>()
        val result = ShareResult { _, message, _ -> errors += message }
        val launcher = ShareLauncher(Robolectric.setupActivity(Activity::class.java), Dispatchers.Default)
        // With an activity, the started chooser wraps the send intent carrying EXTRA_TEXT "hi".
        readCollectorFour(ShareRequest(result, launcher), launcher, mapOf(Intent.EXTRA_TEXT to "hi"))
        val chooser = shadowOf(launcher.activity).nextStartedActivity
        assertEquals("hi", chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT))
        // Without an activity, the failure is reported through the result callback, so errors ends
        // up holding exactly that one message.
        ShareLauncher(null, Dispatchers.Default).let { readCollectorFour(ShareRequest(result, it), it, null) }
        assertEquals(listOf("No activity"), errors)
    }

    @Test
    fun layoutsReachTheFlowInOrder() = runBlocking {
        val window = Robolectric.setupActivity(Activity::class.java)
        val backend = WindowBackend()
        // The undispatched start together with yield lets the flow register its callback before
        // the backend reports any layout.
        val layouts = async(start = CoroutineStart.UNDISPATCHED) {
            callbackFlow<Any?> { readCollectorFive(WindowBridge(backend), window, this) }.take(2).toList()
        }
        yield()
        backend.report(window, "one")
        backend.report(window, "two")
        assertEquals(listOf("one", "two"), layouts.await())
    }
}
