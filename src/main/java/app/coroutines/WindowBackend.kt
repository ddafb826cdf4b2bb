// Stand-in for the device's window backend.
package app.coroutines

import android.app.Activity
import java.util.concurrent.Executor

class WindowBackend {
    /**
     * Entries are keyed by callback, so registering a callback again replaces its activity and
     * executor, and the map keeps registration order.
     */
    private val callbacks = LinkedHashMap<(Any?) -> Unit, Pair<Activity, Executor>>()

    fun register(activity: Activity, executor: Executor, callback: (Any?) -> Unit) = callbacks.put(callback, activity to executor)

    fun unregister(callback: (Any?) -> Unit) = callbacks.remove(callback)

    /**
     * Only callbacks registered for this activity receive the layout, each on its own executor, in
     * registration order.
     */
    fun report(activity: Activity, layout: Any?) =
        callbacks.forEach { (callback, target) -> if (target.first == activity) target.second.execute { callback(layout) } }
}
