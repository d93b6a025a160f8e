package menu

import android.os.Handler
import android.os.Looper
import androidx.appcompat.widget.MenuItemHoverListener
import app.web.HandlerDispatcher

/** A popup that shows menus side by side, opening an item's submenu after a hover. */
class CascadingPopup {

    @JvmField
    val handler = Handler(Looper.getMainLooper())

    @JvmField
    val showingMenus = ArrayList<PopupEntry>()

    private val hoverListener = HandlerDispatcher(8, this)

    fun show(menu: MenuContainer) {
        showingMenus.add(PopupEntry(menu, hoverListener))
    }
}

/** A menu the popup shows, with the hover listener of its items. */
class PopupEntry(@JvmField val menu: MenuContainer, @JvmField val hoverListener: MenuItemHoverListener)

/** Runs after the hover wait: closes the menu shown after the hovered one, then opens the item's submenu. */
class HoverRunnable(private val dispatcher: HandlerDispatcher, private val next: PopupEntry?, private val item: MenuEntry, private val menu: MenuContainer) : Runnable {

    override fun run() {
        val popup = dispatcher.target as CascadingPopup
        if (next != null) {
            popup.showingMenus.remove(next)
            next.menu.close(false)
        }
        val submenu = item.submenu ?: return
        menu.performItemAction(item)
        popup.show(submenu)
    }
}
