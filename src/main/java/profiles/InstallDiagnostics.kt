package profiles

/** Hears how a profile install went. */
interface InstallDiagnostics {

    fun onCompressedProfile()

    fun onResult(i: Int, obj: Any?)
}
