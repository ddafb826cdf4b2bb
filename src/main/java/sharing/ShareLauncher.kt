/*
 * Wraps a share intent in a system chooser and starts it from the launcher's activity. It throws
 * IllegalStateException("No activity") when the launcher has no activity.
 */
package sharing

import android.app.Activity
import android.content.Intent
import kotlinx.coroutines.CoroutineDispatcher
import share.ShareState

class ShareLauncher(val activity: Activity?, val dispatcher: CoroutineDispatcher) {
    val state: Any = ShareState()

    companion object {
        fun startShare(launcher: ShareLauncher, intent: Intent) =
            (launcher.activity ?: throw IllegalStateException("No activity")).startActivity(Intent.createChooser(intent, null))
    }
}
