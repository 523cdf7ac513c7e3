// Stands for androidx.appcompat.view.ActionMode.
package actionmode

typealias CompatActionMode = androidx.appcompat.view.ActionMode
