// Stand-in for androidx's CoordinatorLayout: a FrameLayout that keeps its window insets.
package androidx.coordinatorlayout.widget

import android.content.Context
import android.view.ViewGroup
import android.widget.FrameLayout
import app.web.HandlerDispatcher
import coordinator.CoordinatorParams
import viewcompat.WindowInsetsWrapper
import viewcompat.setInsetsListener

class CoordinatorLayout(context: Context) : FrameLayout(context) {

    /** The last insets applied. */
    @JvmField
    var lastInsets: WindowInsetsWrapper? = null

    /** Whether they have a top inset, the status bar's, to draw behind. */
    @JvmField
    var drawStatusBarBackground = false

    init {
        setInsetsListener(this, HandlerDispatcher(1, this))
    }

    override fun generateDefaultLayoutParams() = CoordinatorParams()

    override fun checkLayoutParams(p: ViewGroup.LayoutParams?) = p is CoordinatorParams

    override fun generateLayoutParams(p: ViewGroup.LayoutParams?) = CoordinatorParams()
}
