// Stand-in for androidx's ProfileInstallReceiver: on its install action it reports whether the app ships a profile asset.
package androidx.profileinstaller

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import app.web.HandlerDispatcher
import java.io.FileNotFoundException

class ProfileInstallReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action != ACTION_INSTALL_PROFILE) {
            return
        }
        val diagnostics = HandlerDispatcher(10, this)
        try {
            // This stub only opens and closes the asset; androidx's receiver goes on to write the
            // profile.
            context.assets.open(PROFILE_ASSET).close()
            diagnostics.onResult(1, null)
        } catch (e: FileNotFoundException) {
            diagnostics.onResult(6, e)
        }
    }

    companion object {
        const val ACTION_INSTALL_PROFILE = "androidx.profileinstaller.action.INSTALL_PROFILE"
        const val PROFILE_ASSET = "dexopt/baseline.prof"
    }
}
