// Stands for androidx.lifecycle.viewmodel.CreationExtras.
package creation

typealias CreationValues = androidx.lifecycle.viewmodel.CreationExtras
