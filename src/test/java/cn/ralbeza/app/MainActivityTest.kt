/*
 * Drives MainActivity's MatrixRainSplashView under Robolectric with native graphics and reads the
 * view's private state by reflection. The choreographer is paused, so frames run only when
 * frames() advances the main looper clock. That lets each test control exactly how far the
 * animation moves. The tests check the drawn rain against the water line, the mirrored reflection,
 * column movement, ripples, stopping and detaching, and how the bottom inset places the water
 * line.
 */
package cn.ralbeza.app

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Insets
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.WindowInsets
import java.io.File
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowChoreographer

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class MainActivityTest {

    /**
     * Kotlin runs init blocks and property initializers in source order, so the pause takes effect
     * before the activity below is built and set up.
     */
    init {
        // Frames come one vsync at a time, as the clock advances, instead of at once.
        ShadowChoreographer.setPaused(true)
    }

    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    private val view = activity.requireViewById<ViewGroup>(android.R.id.content).getChildAt(0) as MatrixRainSplashView

    init {
        // Each test gets a new instance, so every test body starts one 17 ms step after setup.
        frames(1)
    }

    /**
     * 17 ms is about one 60 Hz vsync, so frames(400) advances 6.8 s of main looper time.
     */
    private fun frames(count: Int) = repeat(count) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(17)) }

    /**
     * Field names are looked up at run time, so renaming a field in the view breaks these tests
     * only when they run.
     */
    private fun field(name: String): Any? = MatrixRainSplashView::class.java.getDeclaredField(name).apply { isAccessible = true }.get(view)

    private val headY = MatrixRainSplashView.Column::class.java.getDeclaredField("headY").apply { isAccessible = true }

    private fun heads() = (field("columns") as Array<*>).map { headY.getFloat(it) }

    private fun waterLine() = field("waterLineY") as Float

    /** Rain-coloured pixels (green or blue well above red) in rows from top until bottom. */
    private fun rainPixels(bitmap: Bitmap, top: Int, bottom: Int): Int {
        var count = 0
        for (y in top until bottom) for (x in 0 until bitmap.width) {
            val c = bitmap.getPixel(x, y)
            // Example: red 10, green 80 counts, since 80 > 50; red 60, green 90 does not, since 90
            // is not above 100.
            if (maxOf(Color.green(c), Color.blue(c)) > Color.red(c) + 40) count++
        }
        return count
    }

    @Test
    fun startShowsRainAboveTheWaterAndItsReflectionBelow() {
        // A device's navigation bar, as Android dispatches it to the window.
        activity.window.decorView.dispatchApplyWindowInsets(WindowInsets.Builder().setInsets(WindowInsets.Type.navigationBars(), Insets.of(0, 0, 0, 48)).build())
        frames(400)
        val decor = activity.window.decorView
        val picture = Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888)
        decor.draw(Canvas(picture))
        File("target/splash.png").outputStream().use { picture.compress(Bitmap.CompressFormat.PNG, 100, it) }
        assertTrue(rainPixels(picture, 0, waterLine().toInt()) > 500)

        val rain = field("rainBitmap") as Bitmap
        val mirror = field("reflectBitmap") as Bitmap
        assertEquals(waterLine(), rain.height.toFloat(), 1f)
        for (y in 0 until rain.height step 5) for (x in 0 until rain.width step 3) {
            // The reflection is the rain flipped vertically. With a 500-row rain bitmap, row 0
            // must equal mirror row 499. Sampling every fifth row and third column keeps the loop
            // short.
            assertEquals(rain.getPixel(x, y), mirror.getPixel(x, rain.height - 1 - y))
        }
        // meshVerts holds x, y pairs, so the odd indices are y values and their minimum is the
        // mesh top, which must lie below the water line minus 8 dp.
        val meshTop = (field("meshVerts") as FloatArray).filterIndexed { i, _ -> i % 2 == 1 }.min()
        assertTrue(meshTop > waterLine() - 8 * view.resources.displayMetrics.density)
    }

    @Test
    fun framesAdvanceColumnsSpawnRipplesAndStopEnds() {
        val before = heads()
        frames(1)
        assertTrue(heads().zip(before).all { (now, then) -> now > then })
        val column = (field("columns") as Array<*>)[0]
        // Half a pixel above the water, the next frame carries this head across the line, and the
        // test requires that to add a ripple.
        headY.setFloat(column, waterLine() - 0.5f)
        frames(1)
        assertTrue((field("ripples") as List<*>).isNotEmpty())

        view.stopAnimation()
        val stopped = heads()
        frames(3)
        assertEquals(stopped, heads())

        view.startAnimation()
        frames(1)
        (view.parent as ViewGroup).removeView(view)
        val detached = heads()
        frames(3)
        assertEquals(detached, heads())

        // Without insets to apply on attach, only the restart recreates the recycled bitmaps.
        view.setOnApplyWindowInsetsListener(null)
        activity.setContentView(view)
        view.startAnimation()
        frames(1)
        assertTrue((field("rainBitmap") as Bitmap?)?.isRecycled == false)
    }

    @Test
    fun trailsRunAboveTheirHeads() {
        val head = waterLine() / 2
        (field("columns") as Array<*>).forEach { headY.setFloat(it, head) }
        view.draw(Canvas(Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)))
        val rain = field("rainBitmap") as Bitmap
        assertTrue(rainPixels(rain, 0, head.toInt()) > 500)
        // The heads sit halfway down, so rain must appear above them, while nothing rain-coloured
        // may appear from one character height below the head to the bottom.
        assertEquals(0, rainPixels(rain, (head + field("charHeight") as Float).toInt(), rain.height))
    }

    @Test
    fun bottomInsetRaisesTheWaterLine() {
        val height = view.height.toFloat()
        val safeZone = 8 * view.resources.displayMetrics.density
        view.dispatchApplyWindowInsets(WindowInsets.Builder().setSystemWindowInsets(Insets.of(0, 0, 0, 48)).build())
        // The water line is the height minus the bottom inset minus 8 dp: for an 800 px view at
        // density 1 that is 800 − 48 − 8 = 744.
        assertEquals(height - 48 - safeZone, waterLine(), 0.01f)
        view.setBottomInsetPx(-20f)
        // A negative inset counts as zero, leaving only the 8 dp margin.
        assertEquals(height - safeZone, waterLine(), 0.01f)

        val unlaid = MatrixRainSplashView(activity, Robolectric.buildAttributeSet().addAttribute(android.R.attr.visibility, "invisible").build())
        assertEquals(View.INVISIBLE, unlaid.visibility)
        unlaid.setBottomInsetPx(30f)
        // An inset set before this first layout is kept and applied once the view gets a size.
        unlaid.layout(0, 0, 200, 400)
        assertEquals(400 - 30 - safeZone, MatrixRainSplashView::class.java.getDeclaredField("waterLineY").apply { isAccessible = true }.get(unlaid) as Float, 0.01f)
    }
}
