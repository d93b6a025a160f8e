// Stand-in for a listener holder: holds the location listener, registered under its key.
package androidx.emoji2.text

import android.location.Location
import remote.ListenerHandle

class ListenerHolder(@JvmField val listener: (Location) -> Unit) {

    @JvmField
    val listenerKey = ListenerHandle(listener)
}
