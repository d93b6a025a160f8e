package profiles

/** Hears how a profile install went. */
interface InstallDiagnostics {

    fun onCompressedProfile()

    fun onResult(code: Int, data: Any?)
}
