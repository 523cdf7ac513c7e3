// Stands for androidx.savedstate.SavedStateRegistryOwner (the type of CreationExtras' SAVED_STATE_REGISTRY_OWNER_KEY).
package keys

typealias StateOwner = androidx.savedstate.SavedStateRegistryOwner
