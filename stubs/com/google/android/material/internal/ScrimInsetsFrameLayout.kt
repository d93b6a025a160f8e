// Stand-in for material's ScrimInsetsFrameLayout (its inset foreground, inset rect and insets hook) and interface h_2.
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
    var insetForeground: Drawable? = null

    @JvmField
    var insetsRect: Rect? = null

    init {
        setInsetsListener(this, HandlerDispatcher(3, this))
    }

    /** Called with each insets pass, for subclasses. */
    open fun onInsetsChanged(insets: WindowInsetsWrapper) {}
}

interface h_2
