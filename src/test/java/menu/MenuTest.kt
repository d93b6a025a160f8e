/*
 * Checks how menu events travel through stub appcompat and material classes. It covers item clicks
 * passing from an action menu to the toolbar's menu host or the window callback, and navigation
 * views declining selection. It also covers a presenter opening submenus and closing trees, and a
 * cascading popup's hover delay. Each test records calls as strings in events, and the assertions
 * compare that list in order.
 */
package menu

import android.os.Looper
import android.view.MenuItem
import android.view.Window
import androidx.appcompat.app.ToolbarActionBar
import androidx.appcompat.app.q0_2
import androidx.appcompat.widget.ActionMenuView
import androidx.appcompat.widget.MenuHost
import androidx.appcompat.widget.Toolbar
import androidx.appcompat.widget.l3_2
import androidx.appcompat.widget.ActionMenuPresenter
import com.google.android.material.navigation.NavigationBarView
import com.google.android.material.navigation.NavigationView
import java.lang.reflect.Proxy
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MenuTest {

    private val events = ArrayList<String>()

    /**
     * A dynamic proxy answers every Window.Callback call by recording its first two arguments as
     * feature id and item id, then returns true.
     */
    private val windowCallback = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(Window.Callback::class.java)) { _, _, args ->
        events.add("window ${args[0]} ${(args[1] as MenuItem).itemId}")
        true
    } as Window.Callback

    private val recorder = object : MenuCallback, PresenterCallback {
        override fun onMenuItemSelected(menu: MenuContainer, menuItem: MenuItem) = true
        override fun onMenuModeChange(menu: MenuContainer) { events.add("mode") }
        override fun onCloseMenu(menu: MenuContainer, closeAll: Boolean) { events.add("close ${menu is SubMenuContainer}") }
        // ArrayList.add returns true, so a submenu open is reported as handled.
        override fun onOpenSubMenu(menu: MenuContainer): Boolean = events.add("open ${(menu as SubMenuContainer).item.itemId}")
    }

    @Test
    fun actionMenuSelectionGoesToTheMenuHostOrTheWindow() {
        val menu = MenuContainer()
        val toolbar = Toolbar()
        toolbar.onMenuItemClickListener = q0_2(ToolbarActionBar(windowCallback))
        ActionMenuView(menu).apply {
            onMenuItemClickListener = l3_2(toolbar)
            menuBuilderCallback = recorder
        }

        // The default menu host declines, so item 7 reaches the window callback as "window 0 7".
        assertTrue(menu.performItemAction(MenuEntry(7)))
        toolbar.menuHostHelper = MenuHost { true }
        // This host takes the selection, so item 8 never reaches the window and adds no event.
        assertTrue(menu.performItemAction(MenuEntry(8)))
        menu.changeMenuMode()
        assertEquals(listOf("window 0 7", "mode"), events)
    }

    @Test
    fun navigationViewsNeverHandleSelection() {
        val bar = MenuContainer().also { NavigationBarView(it) }
        val drawer = MenuContainer().also { NavigationView(it) }
        assertFalse(bar.performItemAction(MenuEntry(1)))
        assertFalse(drawer.performItemAction(MenuEntry(1)))
    }

    @Test
    fun presenterOpensSubmenusAndClosesWholeTrees() {
        val root = MenuContainer()
        val submenu = SubMenuContainer(root, MenuEntry(3))
        val presenter = ActionMenuPresenter(root)
        presenter.callback = recorder

        assertTrue(root.performItemAction(submenu.item))
        assertEquals(3, presenter.openSubMenuId)
        // Opening the root as a submenu must return false without reaching the recorder, whose
        // cast to SubMenuContainer would throw.
        assertFalse(root.presenters.single().onOpenSubMenu(root))
        submenu.close(false)
        // Closing the submenu reports the root first ("close false", since the root is not a
        // SubMenuContainer), then the submenu itself.
        assertEquals(listOf("open 3", "close false", "close true"), events)
    }

    @Test
    fun hoverOpensTheSubmenuAfterTheWait() {
        val root = MenuContainer()
        val first = SubMenuContainer(root, MenuEntry(1))
        val second = SubMenuContainer(root, MenuEntry(2))
        val popup = CascadingPopup()
        popup.show(root)
        popup.show(first)
        val hover = popup.showingMenus[0].hoverListener
        val looper = shadowOf(Looper.getMainLooper())

        hover.onItemHoverEnter(root, first.item)
        hover.onItemHoverExit(root, first.item)
        hover.onItemHoverEnter(MenuContainer(), second.item)
        // Entering and then exiting the first item cancels its wait. Entering from a menu the
        // popup does not show changes nothing, so after 300 ms the stack is unchanged.
        looper.idleFor(Duration.ofMillis(300))
        assertEquals(listOf(root, first), popup.showingMenus.map { it.menu })

        hover.onItemHoverEnter(root, second.item)
        looper.idleFor(Duration.ofMillis(199))
        assertEquals(2, popup.showingMenus.size)
        // The hover wait is 200 ms: at 199 ms the second submenu has not yet replaced the first,
        // and one millisecond later it has.
        looper.idleFor(Duration.ofMillis(1))
        assertEquals(listOf(root, second), popup.showingMenus.map { it.menu })
    }
}
