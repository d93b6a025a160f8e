package coordinator

import android.widget.FrameLayout

/** Layout params of a CoordinatorLayout's children. */
class CoordinatorParams : FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT) {

    @JvmField
    var behavior: Any? = null
}
