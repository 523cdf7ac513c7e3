package app.bridge

/** The name MainActivity uses for [PermissionRequestAction]. */
typealias ViewerCallback = PermissionRequestAction
