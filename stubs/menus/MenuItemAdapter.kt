// Stands for androidx.appcompat.view.menu.MenuItemWrapperICS.
package menus

typealias MenuItemAdapter = androidx.appcompat.view.menu.MenuItemWrapperICS
