// Stand-in for material's ScrimInsetsFrameLayout (a foreground, b inset rect, e insets hook) and interface h_2.
package com.google.android.material.internal

import android.content.Context
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.widget.FrameLayout
import app.web.HandlerDispatcher
import viewcompat.WindowInsetsWrapper
import viewcompat.setInsetsListener

open class ScrimInsetsFrameLayout(context: Context) : FrameLayout(context) {

    @JvmField
    var a: Drawable? = null

    @JvmField
    var b: Rect? = null

    init {
        setInsetsListener(this, HandlerDispatcher(3, this))
    }

    /** Called with each insets pass, for subclasses. */
    open fun e(insets: WindowInsetsWrapper) {}
}

interface h_2
