// Stand-in for the device's window backend.
package o3

import android.app.Activity
import java.util.concurrent.Executor

class a_2 {
    private val callbacks = LinkedHashMap<(Any?) -> Unit, Pair<Activity, Executor>>()

    fun b(activity: Activity, executor: Executor, callback: (Any?) -> Unit) = callbacks.put(callback, activity to executor)

    fun c(callback: (Any?) -> Unit) = callbacks.remove(callback)

    fun a(activity: Activity, layout: Any?) =
        callbacks.forEach { (callback, target) -> if (target.first == activity) target.second.execute { callback(layout) } }
}
