package sheets

import android.app.Dialog
import android.content.Context
import android.view.View
import android.view.Window
import app.web.HandlerDispatcher
import viewcompat.WindowInsetsWrapper
import viewcompat.setInsetsListener

/** A bottom sheet dialog; insets on its content swap in a new edge callback. */
class SheetDialog(context: Context) : Dialog(context) {

    @JvmField
    var edgeToEdge = false

    @JvmField
    var edgeCallback: InsetsSheetCallback? = null

    @JvmField
    val behavior = Behavior()

    init {
        setInsetsListener(requireViewById<View>(android.R.id.content), HandlerDispatcher(2, this))
    }

    class Behavior {

        /** The sheet callbacks. */
        @JvmField
        val callbacks = ArrayList<InsetsSheetCallback?>()
    }
}

/** A sheet callback that keeps the insets the sheet lays out for, and the window it is attached to. */
class InsetsSheetCallback(@JvmField val edgeToEdge: Boolean, @JvmField val insets: WindowInsetsWrapper) {

    @JvmField
    var window: Window? = null

    fun attachWindow(window: Window?) {
        this.window = window
    }
}
