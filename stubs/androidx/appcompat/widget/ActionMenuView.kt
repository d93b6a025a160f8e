// Stand-in for appcompat's ActionMenuView, Toolbar and overflow presenter m_2, and the listener interfaces d2_2 and w0_2.
package androidx.appcompat.widget

import android.view.MenuItem
import app.web.HandlerDispatcher
import menu.MenuCallback
import menu.MenuContainer
import menu.MenuEntry
import menu.PresenterCallback

/** A toolbar's action menu; H is its item click listener, C the menu callback that hears mode changes. */
class ActionMenuView(menu: MenuContainer) {

    @JvmField
    var H: Any? = null

    @JvmField
    var C: MenuCallback? = null

    init {
        menu.callback = HandlerDispatcher(5, this)
    }
}

/** The toolbar's click listener for its action menu. */
class l3_2(@JvmField val a: Toolbar)

/** N is the menu host, which may take a selection; P the item click listener. */
class Toolbar {

    @JvmField
    var N = MenuHost { false }

    @JvmField
    var P: Any? = null
}

fun interface MenuHost {

    fun a(): Boolean
}

/** The overflow presenter of menu c: e hears closes and submenu opens, F is the open submenu's item id. */
class m_2(@JvmField val c: MenuContainer) {

    @JvmField
    var e: PresenterCallback? = null

    @JvmField
    var F = 0

    init {
        c.presenters.add(HandlerDispatcher(7, this))
    }
}

/** Hover listener of a popup's menu items. */
interface d2_2 {

    fun c(menu: MenuContainer, item: MenuEntry)

    fun g(menu: MenuContainer, menuItem: MenuItem)
}

interface w0_2 {

    fun d(i: Int)

    fun l(i: Int)

    fun m(i1: Int, f: Float)
}
