// Stand-in for material's NavigationBarView and NavigationView: each is its menu's callback owner.
package com.google.android.material.navigation

import app.web.HandlerDispatcher
import menu.MenuContainer

class NavigationBarView(menu: MenuContainer) {

    init {
        menu.callback = HandlerDispatcher(17, this)
    }
}

class NavigationView(menu: MenuContainer) {

    init {
        menu.callback = HandlerDispatcher(18, this)
    }
}
