// Stands for androidx.core.internal.view.SupportMenu.
package menus

typealias MenuModel = androidx.core.internal.view.SupportMenu
