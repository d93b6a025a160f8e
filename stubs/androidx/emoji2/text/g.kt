// Stand-in for a listener holder g: holds the location listener a, registered under its handle c.
package androidx.emoji2.text

import android.location.Location
import remote.ListenerHandle

class g(@JvmField val a: (Location) -> Unit) {

    @JvmField
    val c = ListenerHandle(a)
}
