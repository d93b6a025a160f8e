/*
 * Wraps platform WindowInsets for InsetsListener. setInsetsListener adapts such a listener to the
 * view's platform listener: it wraps the incoming insets and hands back the platform insets inside
 * the wrapper the listener returns. The wrapper reads system window insets through deprecated
 * getters and can consume them into a new wrapper.
 */
package viewcompat

import android.view.View
import android.view.WindowInsets
import graphicscompat.InsetValues

interface InsetsListener {

    fun onApplyInsets(view: View, insets: WindowInsetsWrapper): WindowInsetsWrapper
}

/** Makes listener the view's window-insets listener. */
fun setInsetsListener(view: View, listener: InsetsListener) {
    view.setOnApplyWindowInsetsListener { v, insets -> listener.onApplyInsets(v, WindowInsetsWrapper(insets)).insets }
}

/** Platform window insets; equal when the wrapped insets are equal. */
@Suppress("DEPRECATION")
class WindowInsetsWrapper(@JvmField val insets: WindowInsets) {

    val impl: WindowInsetsWrapper
        get() = this

    fun consumed(): Boolean = insets.isConsumed

    fun systemInsets() = InsetValues(leftInset(), topInset(), rightInset(), bottomInset())

    /**
     * consumeSystemWindowInsets returns a new WindowInsets, so this wrapper keeps its own values.
     */
    fun consumeSystem() = WindowInsetsWrapper(insets.consumeSystemWindowInsets())

    fun leftInset(): Int = insets.systemWindowInsetLeft

    fun topInset(): Int = insets.systemWindowInsetTop

    fun rightInset(): Int = insets.systemWindowInsetRight

    fun bottomInset(): Int = insets.systemWindowInsetBottom

    override fun equals(other: Any?): Boolean = other is WindowInsetsWrapper && other.insets == insets

    override fun hashCode(): Int = insets.hashCode()
}
