// Stand-in for appcompat's toolbar action bar and its menu click listener q0_2.
package androidx.appcompat.app

import android.view.Window

class q0_2(@JvmField val a: ToolbarActionBar)

class ToolbarActionBar(@JvmField val b: Window.Callback)
