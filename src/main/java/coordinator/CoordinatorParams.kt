package coordinator

import android.widget.FrameLayout
import viewcompat.InsetsListener

/** Layout params of a CoordinatorLayout's children. */
class CoordinatorParams : FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT) {

    /** Applies the layout's window insets to its child when the child fits system windows. */
    @JvmField
    var behavior: InsetsListener? = null
}
