/*
 * Sends the install-profile action as an ordered broadcast to the receiver. It then checks the
 * result code the receiver leaves, as seen by a final receiver, along with its single error log.
 */
package profiles

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.util.Log
import androidx.profileinstaller.ProfileInstallReceiver
import java.io.FileNotFoundException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class ProfileInstallTest {

    @Test
    fun installBroadcastEndsWithTheResultCode() {
        val context = RuntimeEnvironment.getApplication()
        // Starts as RESULT_CANCELED, so the assertion fails if the final receiver never runs.
        var resultCode = Activity.RESULT_CANCELED
        val intent = Intent(ProfileInstallReceiver.ACTION_INSTALL_PROFILE).setComponent(ComponentName(context, ProfileInstallReceiver::class.java))
        context.sendOrderedBroadcast(intent, null, object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                resultCode = getResultCode()
            }
        }, null, 0, null, null)
        // Delivers the broadcast, and then the final receiver, on the main looper.
        shadowOf(Looper.getMainLooper()).idle()

        // The app has no dexopt/baseline.prof asset, so the receiver reports 6 from its
        // FileNotFoundException path.
        assertEquals(6, resultCode)
        val log = ShadowLog.getLogsForTag("ProfileInstaller").single()
        assertEquals(Log.ERROR, log.type)
        assertEquals("RESULT_BASELINE_PROFILE_NOT_FOUND", log.msg)
        assertTrue(log.throwable is FileNotFoundException)
    }
}
