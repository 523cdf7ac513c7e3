// Stands for androidx.lifecycle.ViewModelStoreOwner (shrunk name k0_2).
package androidx.lifecycle

typealias k0_2 = ViewModelStoreOwner
