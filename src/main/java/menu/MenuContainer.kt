package menu

import android.view.MenuItem
import com.android.internal.view.menu.ActionMenuItem

interface MenuCallback {

    fun onMenuItemSelected(menu: MenuContainer, menuItem: MenuItem): Boolean

    fun onMenuModeChange(menu: MenuContainer)
}

interface PresenterCallback {

    fun onCloseMenu(menu: MenuContainer, closeAll: Boolean)

    fun onOpenSubMenu(menu: MenuContainer): Boolean
}

/** A menu item with its id, and the submenu it opens, if any. */
class MenuEntry(id: Int) : ActionMenuItem(null, 0, id, 0, 0, null) {

    @JvmField
    var submenu: SubMenuContainer? = null
}

/** A menu: selections and mode changes go to its callback, closes and submenu opens to its presenters. */
open class MenuContainer(@JvmField val presenters: MutableList<PresenterCallback> = ArrayList()) {

    @JvmField
    var callback: MenuCallback? = null

    open fun rootMenu(): MenuContainer = this

    fun close(closeAll: Boolean) {
        for (presenter in presenters) {
            presenter.onCloseMenu(this, closeAll)
        }
    }

    /** Opens the item's submenu, or hands the selection to the root menu's callback. */
    fun performItemAction(item: MenuEntry): Boolean {
        val submenu = item.submenu ?: return rootMenu().callback?.onMenuItemSelected(this, item) == true
        return presenters.any { it.onOpenSubMenu(submenu) }
    }

    fun changeMenuMode() {
        callback?.onMenuModeChange(this)
    }
}

/** The submenu that item opens; it shares the presenters of its parent. */
class SubMenuContainer(@JvmField val parentMenu: MenuContainer, @JvmField val item: MenuEntry) : MenuContainer(parentMenu.presenters) {

    init {
        item.submenu = this
    }

    override fun rootMenu(): MenuContainer = parentMenu.rootMenu()
}
