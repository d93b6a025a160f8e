// Stand-in for appcompat's ActionMenuView, Toolbar and overflow presenter, and the listener interfaces MenuItemHoverListener and w0_2.
package androidx.appcompat.widget

import android.view.MenuItem
import app.web.HandlerDispatcher
import menu.MenuCallback
import menu.MenuContainer
import menu.MenuEntry
import menu.PresenterCallback

/** A toolbar's action menu, with its item click listener and the menu callback that hears mode changes. */
class ActionMenuView(menu: MenuContainer) {

    @JvmField
    var onMenuItemClickListener: Any? = null

    @JvmField
    var menuBuilderCallback: MenuCallback? = null

    init {
        menu.callback = HandlerDispatcher(5, this)
    }
}

/** The toolbar's click listener for its action menu. */
class l3_2(@JvmField val a: Toolbar)

/** A toolbar with its menu host, which may take a selection, and its item click listener. */
class Toolbar {

    @JvmField
    var menuHostHelper = MenuHost { false }

    @JvmField
    var onMenuItemClickListener: Any? = null
}

fun interface MenuHost {

    fun onMenuItemSelected(): Boolean
}

/** The overflow presenter of menu: callback hears closes and submenu opens, openSubMenuId is the open submenu's item id. */
class ActionMenuPresenter(@JvmField val menu: MenuContainer) {

    @JvmField
    var callback: PresenterCallback? = null

    @JvmField
    var openSubMenuId = 0

    init {
        menu.presenters.add(HandlerDispatcher(7, this))
    }
}

/** Hover listener of a popup's menu items. */
interface MenuItemHoverListener {

    fun onItemHoverEnter(menu: MenuContainer, item: MenuEntry)

    fun onItemHoverExit(menu: MenuContainer, menuItem: MenuItem)
}

interface w0_2 {

    fun d(i: Int)

    fun l(i: Int)

    fun m(i1: Int, f: Float)
}
