package yo.core

/** Facts of this build. */
object AppBuild {
    /** The store this build is made for; set by the host at start. */
    var store: Store = Store.PLAY_STORE

    /** RuStore billing is the first choice on RuStore builds. */
    fun isRustorePreferred(): Boolean = store == Store.RUSTORE

    /** The RuStore pay SDK is part of every build. */
    fun isRustoreAvailable(): Boolean = true
}
