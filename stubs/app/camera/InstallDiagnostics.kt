// Stands for androidx.profileinstaller.ProfileInstaller.DiagnosticsCallback (onDiagnosticReceived / onResultReceived).
package app.camera

interface InstallDiagnostics {
    /**
     * Takes no code or data here, unlike ProfileInstaller's onDiagnosticReceived(code, data).
     */
    fun onDiagnostic()

    fun onResult(
        resultCode: Int,
        diagnostic: Any?,
    )
}
