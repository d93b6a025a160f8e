/*
 * Dispatches system-window insets into the stub CoordinatorLayout, SheetDialog and
 * ScrimInsetsFrameLayout. It checks what each keeps, whether it draws, and what reaches its
 * children or callbacks.
 */
package viewcompat

import android.graphics.Insets
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.WindowInsets
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.google.android.material.internal.ScrimInsetsFrameLayout
import coordinator.CoordinatorParams
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import sheets.SheetDialog

@RunWith(RobolectricTestRunner::class)
class InsetsTest {

    private val context = RuntimeEnvironment.getApplication()

    /**
     * Only left and top are set; right and bottom stay 0.
     */
    private fun insets(left: Int, top: Int) = WindowInsets.Builder().setSystemWindowInsets(Insets.of(left, top, 0, 0)).build()

    /**
     * Laying out clears the pending layout request, so isLayoutRequested afterwards reflects only
     * the next dispatch.
     */
    private fun View.laidOut() = apply {
        measure(0, 0)
        layout(0, 0, 100, 100)
    }

    @Test
    fun coordinatorLayoutKeepsInsetsAndSkipsRepeats() {
        val layout = CoordinatorLayout(context)
        val seen = mutableListOf<Int>()
        val consuming = object : InsetsListener {
            // Records the top inset it was given and returns consumed insets.
            override fun onApplyInsets(view: View, insets: WindowInsetsWrapper) = WindowInsetsWrapper(WindowInsets.CONSUMED).also { seen += insets.topInset() }
        }
        layout.addView(View(context).apply { fitsSystemWindows = true })
        repeat(2) { layout.addView(View(context).apply { fitsSystemWindows = true }, CoordinatorParams().apply { behavior = consuming }) }
        layout.laidOut()

        layout.dispatchApplyWindowInsets(insets(0, 24))
        assertEquals(WindowInsetsWrapper(insets(0, 24)), layout.lastInsets)
        // There is only one entry: after the first behaviour consumes the insets, the second is
        // not asked.
        assertEquals(listOf(24), seen)
        assertTrue(layout.drawStatusBarBackground)
        assertFalse(layout.willNotDraw())
        // A top inset of 24 turns on the status bar background, and the layout then draws and
        // requests a new layout.
        assertTrue(layout.isLayoutRequested)

        layout.laidOut()
        layout.dispatchApplyWindowInsets(insets(0, 24))
        // Dispatching the same insets again causes no new layout request.
        assertFalse(layout.isLayoutRequested)

        layout.dispatchApplyWindowInsets(insets(5, 0))
        // A zero top inset turns the background off, and the layout stops drawing.
        assertFalse(layout.drawStatusBarBackground)
        assertTrue(layout.willNotDraw())
    }

    @Test
    fun sheetDialogSwapsItsEdgeCallback() {
        val dialog = SheetDialog(context)
        val content = dialog.requireViewById<View>(android.R.id.content)

        content.dispatchApplyWindowInsets(insets(0, 24))
        val first = dialog.edgeCallback!!
        content.dispatchApplyWindowInsets(insets(0, 24))

        // Each dispatch replaces the edge callback, and the behaviour keeps only the newest one.
        assertNotSame(first, dialog.edgeCallback)
        assertEquals(listOf(dialog.edgeCallback), dialog.behavior.callbacks)
        assertSame(dialog.window, dialog.edgeCallback!!.window)
        assertEquals(24, dialog.edgeCallback!!.insets.topInset())
    }

    @Test
    fun scrimLayoutRecordsAndConsumesSystemInsets() {
        val layout = ScrimInsetsFrameLayout(context)
        var childInsets: WindowInsets? = null
        layout.addView(View(context).apply { setOnApplyWindowInsetsListener { _, i -> i.also { childInsets = it } } })
        layout.insetForeground = ColorDrawable()

        layout.dispatchApplyWindowInsets(insets(3, 24))
        assertEquals(Rect(3, 24, 0, 0), layout.insetsRect)
        assertFalse(layout.willNotDraw())
        // The child's listener never ran, because the layout consumes the system insets.
        assertNull(childInsets)

        layout.dispatchApplyWindowInsets(insets(0, 0))
        // Empty insets put the layout back to not drawing.
        assertTrue(layout.willNotDraw())
    }
}
