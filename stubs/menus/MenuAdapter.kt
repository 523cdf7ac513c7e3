// Stands for androidx.appcompat.view.menu.MenuWrapperICS.
package menus

typealias MenuAdapter = androidx.appcompat.view.menu.MenuWrapperICS
