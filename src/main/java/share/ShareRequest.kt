/*
 * Pairs an error-reporting callback with a launcher. ShareState starts with completed set to true
 * and nothing pending.
 */
package share

import java.util.concurrent.atomic.AtomicBoolean
import sharing.ShareLauncher

class ShareState {
    val completed = AtomicBoolean(true)
    var pending: Any? = null
}

fun interface ShareResult {
    fun error(code: String, message: String?, details: Any?)
}

class ShareRequest(val result: ShareResult, val manager: ShareLauncher)
